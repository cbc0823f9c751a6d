/*
 * Part of the server stand-in (see ServerStub): finding jobs (search, detail, sign-up, favourites).
 */
package com.quaranix.stub;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class JobMethods {

	/** The areas under ParentID: "0" gives the cities, a city's id its districts. */
	public static JSONObject GetAreaListByPId(ServerStub s, JSONObject req) throws JSONException {
		return ServerStub.yes(new JSONArray(s.where("areas", "ParentID", req.optString("ParentID"))));
	}

	/** The job types. */
	public static JSONObject GetJobType(ServerStub s, JSONObject req) throws JSONException {
		return ServerStub.yes(s.table("jobTypes"));
	}

	/**
	 * A page of jobs, newest first. CityId, AreaId and ClassId filter when given; Sex "1"/"2" keeps
	 * the jobs for that sex and those for both ("0"); ISVIP "1" keeps the recommended jobs, "2" the
	 * jobs of UserId (a company's own). With latitude/longitude each job gets its Distances and
	 * the nearest come first.
	 */
	public static JSONObject SearchJobInfo(ServerStub s, JSONObject req) throws JSONException {
		String sex = req.optString("Sex");
		String isvip = req.optString("ISVIP");
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject job : HomeMethods.newestFirst(s.table("jobs"))) {
			if (given(req, job, "CityId") && given(req, job, "AreaId") && given(req, job, "ClassId")
					&& (sex.equals("") || job.optString("Sex").equals("0") || job.optString("Sex").equals(sex))
					&& (!isvip.equals("1") || job.optString("ISVIP").equals("1"))
					&& (!isvip.equals("2") || job.optString("UserId").equals(req.optString("UserId")))) {
				rows.add(ServerStub.copy(job));
			}
		}
		if (!req.optString("latitude").equals("") && !req.optString("longitude").equals("")) {
			double lat = Double.parseDouble(req.getString("latitude"));
			double lng = Double.parseDouble(req.getString("longitude"));
			for (JSONObject job : rows) {
				double km = km(lat, lng, job.optDouble("Latitude"), job.optDouble("Longitude"));
				job.put("km", km);
				job.put("Distances", String.format(Locale.ROOT, "%.1fkm", km));
			}
			rows.sort((a, b) -> Double.compare(a.optDouble("km"), b.optDouble("km")));
			for (JSONObject job : rows) {
				job.remove("km");
			}
		}
		return ServerStub.yes(ServerStub.page(new JSONArray(rows), req));
	}

	/** Whether the job has the request's value of field, or the request leaves it empty. */
	private static boolean given(JSONObject req, JSONObject job, String field) {
		return req.optString(field).equals("") || job.optString(field).equals(req.optString(field));
	}

	/** The great-circle distance in km. */
	private static double km(double lat1, double lng1, double lat2, double lng2) {
		double dLat = Math.toRadians(lat2 - lat1);
		double dLng = Math.toRadians(lng2 - lng1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
				* Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	/** One job (as a one-row array) with bmCount, the number of its sign-ups. */
	public static JSONObject GetJobDetail(ServerStub s, JSONObject req) throws JSONException {
		JSONObject job = s.find("jobs", "Id", req.optString("JobId"));
		if (job == null) {
			return ServerStub.no("该职位不存在");
		}
		JSONObject o = ServerStub.yes(new JSONArray().put(job));
		o.put("bmCount", String.valueOf(signups(s, job.optString("Id"), null)));
		return o;
	}

	private static int signups(ServerStub s, String jobId, String userId) {
		int n = 0;
		JSONArray t = s.table("signups");
		for (int i = 0; i < t.length(); i++) {
			JSONObject row = t.optJSONObject(i);
			if (row.optString("JobId").equals(jobId) && (userId == null || row.optString("UserId").equals(userId))) {
				n++;
			}
		}
		return n;
	}

	/** A worker signs up for a job that takes sign-ups (Free "1"), once; the new sign-up has BState 1. */
	public static JSONObject BaoMing(ServerStub s, JSONObject req) throws JSONException {
		JSONObject job = s.find("jobs", "Id", req.optString("JobId"));
		if (job == null || !job.optString("Free").equals("1")) {
			return ServerStub.no("该职位已停止报名");
		}
		if (signups(s, req.optString("JobId"), req.optString("UserId")) > 0) {
			return ServerStub.no("您已经报过名了");
		}
		s.table("signups").put(new JSONObject().put("JobId", req.optString("JobId"))
				.put("UserId", req.optString("UserId")).put("BState", 1).put("Sl", "0").put("SignTime", "")
				.put("CreateTime", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss"))));
		return ServerStub.yes(new JSONObject());
	}

	/** "yes" when the user has the job among the favourites, else "no". */
	public static JSONObject CheckUserCollection(ServerStub s, JSONObject req) throws JSONException {
		return collected(s, req) ? ServerStub.yes(new JSONObject()) : ServerStub.no("未收藏");
	}

	private static boolean collected(ServerStub s, JSONObject req) {
		JSONArray t = s.table("collections");
		for (int i = 0; i < t.length(); i++) {
			JSONObject row = t.optJSONObject(i);
			if (row.optString("UserId").equals(req.optString("UserId")) && row.optString("JobId").equals(req.optString("JobId"))) {
				return true;
			}
		}
		return false;
	}

	public static JSONObject AddUserCollection(ServerStub s, JSONObject req) throws JSONException {
		if (!collected(s, req)) {
			s.table("collections").put(new JSONObject().put("UserId", req.optString("UserId")).put("JobId", req.optString("JobId")));
		}
		return ServerStub.yes(new JSONObject());
	}

	public static JSONObject DelUserCollection(ServerStub s, JSONObject req) throws JSONException {
		s.removeWhere("collections", row -> row.optString("UserId").equals(req.optString("UserId"))
				&& row.optString("JobId").equals(req.optString("JobId")));
		return ServerStub.yes(new JSONObject());
	}
}
