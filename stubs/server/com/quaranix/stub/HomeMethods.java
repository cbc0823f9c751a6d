/*
 * Part of the server stand-in (see ServerStub): the home screen's methods.
 */
package com.quaranix.stub;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeMethods {

	/** The default city, with the counters of workers, jobs and sign-ups. */
	public static JSONObject GetDefaultArea(ServerStub s, JSONObject req) throws JSONException {
		JSONObject city = s.find("areas", "ID", s.values.getString("defaultCity"));
		JSONObject o = ServerStub.yes(city);
		o.put("UserInfoCount", String.valueOf(s.where("users", "Type", 0).size()));
		o.put("JobInfoCount", String.valueOf(s.table("jobs").length()));
		o.put("WorkInfoCount", String.valueOf(s.table("signups").length()));
		return o;
	}

	/** The banners of a city (CId; empty means the default city). */
	public static JSONObject GetBannerList(ServerStub s, JSONObject req) throws JSONException {
		return ServerStub.yes(new JSONArray(s.where("banners", "CId", cityOf(s, req.optString("CId")))));
	}

	/** A page of a city's jobs in one home tab (segmentedIndex 1-3), newest first. */
	public static JSONObject GetJobListByIndex(ServerStub s, JSONObject req) throws JSONException {
		String city = cityOf(s, req.optString("CityId"));
		JSONArray out = new JSONArray();
		for (JSONObject job : newestFirst(s.table("jobs"))) {
			if (job.optString("CityId").equals(city) && job.optInt("State") == req.optInt("segmentedIndex")) {
				out.put(job);
			}
		}
		return ServerStub.yes(ServerStub.page(out, req));
	}

	static String cityOf(ServerStub s, String id) throws JSONException {
		return id == null || id.equals("") ? s.values.getString("defaultCity") : id;
	}

	/** The rows of a job table ordered by UpdateTime, newest first. */
	static java.util.List<JSONObject> newestFirst(JSONArray jobs) {
		java.util.List<JSONObject> list = new java.util.ArrayList<JSONObject>();
		for (int i = 0; i < jobs.length(); i++) {
			list.add(jobs.optJSONObject(i));
		}
		list.sort((a, b) -> b.optString("UpdateTime").compareTo(a.optString("UpdateTime")));
		return list;
	}
}
