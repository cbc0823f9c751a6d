/*
 * Part of the server stand-in (see ServerStub): the photo wall.
 */
package com.quaranix.stub;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PhotoMethods {

	/** A page of the posts, newest first, each with its author's name and logo and its comment count. */
	public static JSONObject GetPhotosIndex(ServerStub s, JSONObject req) throws JSONException {
		java.util.List<JSONObject> posts = new java.util.ArrayList<JSONObject>();
		JSONArray photos = s.table("photos");
		for (int i = 0; i < photos.length(); i++) {
			posts.add(photos.getJSONObject(i));
		}
		posts.sort((a, b) -> b.optInt("Id") - a.optInt("Id"));
		JSONArray out = new JSONArray();
		for (JSONObject post : posts) {
			JSONObject user = s.find("users", "UserId", post.optString("UserId"));
			out.put(ServerStub.copy(post).put("TrueName", user.optString("TrueName")).put("Logo", user.optString("Logo"))
					.put("Count", String.valueOf(ofPost(s, "shareComments", post.optString("Id")).size())));
		}
		return ServerStub.yes(ServerStub.page(out, req));
	}

	/** A new post of a worker: its description and the uploaded photos (multipart field "image"). */
	public static JSONObject AddSharePhoto(ServerStub s, JSONObject req) throws JSONException {
		JSONArray files = req.getJSONArray("files");
		StringBuilder urls = new StringBuilder();
		for (int i = 0; i < files.length(); i++) {
			urls.append(i == 0 ? "" : ",").append(files.getString(i));
		}
		JSONObject post = new JSONObject().put("Id", String.valueOf(s.nextId("photos", "Id")))
				.put("UserId", req.optString("UserId")).put("CreateTime", WorkerMethods.now())
				.put("Descrip", req.optString("Descrip")).put("Photos", urls.toString());
		s.table("photos").put(post);
		return ServerStub.yes(post);
	}

	/** A post's comments, newest first, with its like count, comment count and whether the user liked it. */
	public static JSONObject GetShareCommentBySId(ServerStub s, JSONObject req) throws JSONException {
		String sid = req.optString("SId");
		java.util.List<JSONObject> list = ofPost(s, "shareComments", sid);
		JSONArray out = new JSONArray();
		for (int i = list.size() - 1; i >= 0; i--) {
			JSONObject c = list.get(i);
			JSONObject user = s.find("users", "UserId", c.optString("UserId"));
			out.put(new JSONObject().put("Id", c.optString("Id")).put("TrueName", user.optString("TrueName"))
					.put("CreateTime", c.optString("CreateTime")).put("Logo", user.optString("Logo"))
					.put("Content", c.optString("Content")));
		}
		java.util.List<JSONObject> likes = ofPost(s, "likes", sid);
		JSONObject o = ServerStub.yes(out);
		o.put("ZhanCount", String.valueOf(likes.size()));
		o.put("CommentCount", String.valueOf(list.size()));
		o.put("IsZhan", String.valueOf(likedBy(likes, req.optString("UserId"))));
		return o;
	}

	/** A logged-in user's comment on a post; the screen shows the answer's "msg". */
	public static JSONObject AddShareCommentBySId(ServerStub s, JSONObject req) throws JSONException {
		if (s.find("users", "UserId", req.optString("UserId")) == null) {
			return withMsg(ServerStub.no("请先登录"));
		}
		s.table("shareComments").put(new JSONObject().put("Id", String.valueOf(s.nextId("shareComments", "Id")))
				.put("SId", req.optString("SId")).put("UserId", req.optString("UserId"))
				.put("Content", req.optString("Content")).put("CreateTime", WorkerMethods.now()));
		JSONObject o = ServerStub.yes(new JSONObject());
		o.put("msg", "评论成功");
		return o;
	}

	/** A logged-in user's like of a post, once per user; the screen shows the answer's "msg". */
	public static JSONObject AddZhanBySId(ServerStub s, JSONObject req) throws JSONException {
		String sid = req.optString("SId");
		String user = req.optString("UserId");
		if (s.find("users", "UserId", user) == null) {
			return withMsg(ServerStub.no("请先登录"));
		}
		if (likedBy(ofPost(s, "likes", sid), user)) {
			return withMsg(ServerStub.no("您已经赞过了"));
		}
		s.table("likes").put(new JSONObject().put("SId", sid).put("UserId", user));
		JSONObject o = ServerStub.yes(new JSONObject());
		o.put("msg", "点赞成功");
		return o;
	}

	/** The rows of a table (shareComments, likes) that belong to a post, in the order they were made. */
	static java.util.List<JSONObject> ofPost(ServerStub s, String table, String sid) {
		return s.where(table, "SId", sid);
	}

	private static boolean likedBy(java.util.List<JSONObject> likes, String userId) {
		for (JSONObject like : likes) {
			if (like.optString("UserId").equals(userId)) {
				return true;
			}
		}
		return false;
	}

	/** A refusal that the screens read from "msg" as well. */
	private static JSONObject withMsg(JSONObject no) throws JSONException {
		return no.put("msg", no.getString("errorMsg"));
	}
}
