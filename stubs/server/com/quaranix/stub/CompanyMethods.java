/*
 * Part of the server stand-in (see ServerStub): the company center.
 * A sign-up (table signups) moves BState 1 signed up -> 2 approved -> 3 signed in for Sl days on
 * SignTime -> 4 paid; the company then rates the worker (AddComments TypeId 2, WorkerMethods).
 */
package com.quaranix.stub;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class CompanyMethods {

	/** A page of the company's jobs that have sign-ups in BState 1 (new sign-ups). */
	public static JSONObject Company_WaitVerify(ServerStub s, JSONObject req) throws JSONException {
		return ServerStub.yes(ServerStub.page(jobsWith(s, req.optString("UserId"), 1), req));
	}

	/** A page of the workers who signed up for JobId and wait for approval. */
	public static JSONObject WaitVerifyUserListByJobId(ServerStub s, JSONObject req) throws JSONException {
		return ServerStub.yes(ServerStub.page(workersOf(s, req.optString("JobId"), 1), req));
	}

	/** Approves a new sign-up: the worker is hired (待上岗). */
	public static JSONObject CompanyVerify(ServerStub s, JSONObject req) throws JSONException {
		JSONObject signup = signup(s, req.optString("JobId"), req.optString("UserId"), 1);
		if (signup == null) {
			return ServerStub.no("该报名已处理");
		}
		signup.put("BState", 2);
		JSONObject o = ServerStub.yes("");
		o.put("msg", "已录用");
		return o;
	}

	/** Ignores a new sign-up: it drops out. */
	public static JSONObject CompanyIgnore(ServerStub s, JSONObject req) throws JSONException {
		final JSONObject signup = signup(s, req.optString("JobId"), req.optString("UserId"), 1);
		if (signup == null) {
			return ServerStub.no("该报名已处理");
		}
		s.removeWhere("signups", row -> row == signup);
		JSONObject o = ServerStub.yes("");
		o.put("msg", "已忽略");
		return o;
	}

	/** A page of the workers hired for JobId (BState 2). */
	public static JSONObject UserListByJobId(ServerStub s, JSONObject req) throws JSONException {
		return ServerStub.yes(ServerStub.page(workersOf(s, req.optString("JobId"), 2), req));
	}

	/** Signs one hired worker in for Sl days on CreateTime. */
	public static JSONObject CompanySign(ServerStub s, JSONObject req) throws JSONException {
		return sign(s, req, new String[] { req.optString("UserId") });
	}

	/** Signs several hired workers in: UserIds is "5,9," as BaoMinPersonActivity joins them. */
	public static JSONObject CompanySigns(ServerStub s, JSONObject req) throws JSONException {
		return sign(s, req, req.optString("UserIds").split(","));
	}

	/**
	 * Moves each worker's sign-up from 2 to 3 with the day count and date; the company owes the
	 * job's Salary for each day (its WaitMoney).
	 */
	private static JSONObject sign(ServerStub s, JSONObject req, String[] userIds) throws JSONException {
		double days;
		try {
			days = Double.parseDouble(req.optString("Sl"));
		} catch (NumberFormatException e) {
			return ServerStub.no("请输入正确的签到数");
		}
		List<JSONObject> signups = new ArrayList<JSONObject>();
		for (String userId : userIds) {
			JSONObject signup = signup(s, req.optString("JobId"), userId, 2);
			if (signup == null) {
				return ServerStub.no("该人员不在待上岗名单中");
			}
			signups.add(signup);
		}
		JSONObject job = s.find("jobs", "Id", req.optString("JobId"));
		JSONObject company = s.find("users", "UserId", job.optString("UserId"));
		for (JSONObject signup : signups) {
			signup.put("BState", 3);
			signup.put("Sl", req.optString("Sl"));
			signup.put("SignTime", req.optString("CreateTime"));
			add(company, "WaitMoney", job.optDouble("Salary", 0) * days);
		}
		JSONObject o = ServerStub.yes("");
		o.put("msg", "签到成功");
		return o;
	}

	/** A page of the company's jobs that have workers waiting for pay (BState 3). */
	public static JSONObject Company_WaitPrice(ServerStub s, JSONObject req) throws JSONException {
		return ServerStub.yes(ServerStub.page(jobsWith(s, req.optString("UserId"), 3), req));
	}

	/** A page of the workers of JobId waiting for pay. */
	public static JSONObject WaitSettlementUserListByJobId(ServerStub s, JSONObject req) throws JSONException {
		return ServerStub.yes(ServerStub.page(workersOf(s, req.optString("JobId"), 3), req));
	}

	/** Pays one worker of JobId. */
	public static JSONObject CompanyUserPayday(ServerStub s, JSONObject req) throws JSONException {
		JSONObject signup = signup(s, req.optString("JobId"), req.optString("UserId"), 3);
		if (signup == null) {
			return ServerStub.no("该人员不在待发薪名单中");
		}
		pay(s, signup);
		return ServerStub.yes("");
	}

	/** Pays every worker of JobId waiting for pay. */
	public static JSONObject CompanyUserPaydayAll(ServerStub s, JSONObject req) throws JSONException {
		List<JSONObject> signups = signups(s, req.optString("JobId"), 3);
		if (signups.isEmpty()) {
			return ServerStub.no("没有待发薪的人员");
		}
		for (JSONObject signup : signups) {
			pay(s, signup);
		}
		return ServerStub.yes("");
	}

	/**
	 * Pays the job's Salary times the signed days Sl: the worker earns it (SalaryCount) and may
	 * withdraw it (ApplyCount); the company has paid it (AlreadyMoney) and owes it no more.
	 */
	private static void pay(ServerStub s, JSONObject signup) throws JSONException {
		JSONObject job = s.find("jobs", "Id", signup.optString("JobId"));
		double money = job.optDouble("Salary", 0) * signup.optDouble("Sl", 0);
		JSONObject worker = s.find("users", "UserId", signup.optString("UserId"));
		add(worker, "SalaryCount", money);
		add(worker, "ApplyCount", money);
		JSONObject company = s.find("users", "UserId", job.optString("UserId"));
		add(company, "AlreadyMoney", money);
		add(company, "WaitMoney", -money);
		signup.put("BState", 4);
	}

	/** A page of the company's jobs with paid workers it has not rated yet. */
	public static JSONObject CompanyComentBaoMing(ServerStub s, JSONObject req) throws JSONException {
		return ServerStub.yes(ServerStub.page(jobsWith(s, req.optString("UserId"), 4), req));
	}

	/** A page of the paid workers of JobId the company has not rated yet. */
	public static JSONObject CompanyWaitComentBaoMing(ServerStub s, JSONObject req) throws JSONException {
		return ServerStub.yes(ServerStub.page(workersOf(s, req.optString("JobId"), 4), req));
	}

	/** A page of the workers (the talent pool). */
	public static JSONObject UserList(ServerStub s, JSONObject req) throws JSONException {
		JSONArray out = new JSONArray();
		for (JSONObject user : s.where("users", "Type", 0)) {
			out.put(person(s, user, ""));
		}
		return ServerStub.yes(ServerStub.page(out, req));
	}

	/** The sign-ups of a job in a state; in state 4 only those the company has not rated. */
	private static List<JSONObject> signups(ServerStub s, String jobId, int state) {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject row : s.where("signups", "JobId", jobId)) {
			if (row.optInt("BState") == state
					&& !(state == 4 && row.optBoolean("CompanyRated"))) {
				list.add(row);
			}
		}
		return list;
	}

	private static JSONObject signup(ServerStub s, String jobId, String userId, int state) {
		for (JSONObject row : signups(s, jobId, state)) {
			if (row.optString("UserId").equals(userId)) {
				return row;
			}
		}
		return null;
	}

	/** The company's jobs, newest first, that have sign-ups in the state. */
	private static JSONArray jobsWith(ServerStub s, String companyId, int state) {
		JSONArray out = new JSONArray();
		for (JSONObject job : HomeMethods.newestFirst(s.table("jobs"))) {
			if (job.optString("UserId").equals(companyId) && !signups(s, job.optString("Id"), state).isEmpty()) {
				out.put(job);
			}
		}
		return out;
	}

	/** The workers whose sign-up for the job is in the state. */
	private static JSONArray workersOf(ServerStub s, String jobId, int state) throws JSONException {
		JSONArray out = new JSONArray();
		for (JSONObject signup : signups(s, jobId, state)) {
			JSONObject user = s.find("users", "UserId", signup.optString("UserId"));
			if (user != null) {
				out.put(person(s, user, jobId));
			}
		}
		return out;
	}

	/** A worker's row: BaoCount the jobs done (paid), Sex "2" for a woman as the screens read it. */
	private static JSONObject person(ServerStub s, JSONObject user, String jobId) throws JSONException {
		int done = 0;
		for (JSONObject signup : WorkerMethods.signupsOf(s, user.optString("UserId"))) {
			if (signup.optInt("BState") == 4) {
				done++;
			}
		}
		String sex = user.optString("Sex");
		JSONObject row = new JSONObject();
		row.put("JobId", jobId);
		row.put("UserId", user.optString("UserId"));
		row.put("TrueName", user.optString("TrueName"));
		row.put("BaoCount", String.valueOf(done));
		row.put("Age", user.optString("Age"));
		row.put("Sex", sex.equals("女") || sex.equals("2") ? "2" : "1");
		row.put("Logo", user.optString("Logo"));
		row.put("Moblie", user.optString("Moblie"));
		return row;
	}

	private static void add(JSONObject user, String field, double money) throws JSONException {
		user.put(field, WorkerMethods.amount(user.optDouble(field, 0) + money));
	}
}
