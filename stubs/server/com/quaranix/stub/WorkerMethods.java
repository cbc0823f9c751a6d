/*
 * Part of the server stand-in (see ServerStub): the worker center.
 */
package com.quaranix.stub;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WorkerMethods {

	/** Saves the resume fields of MyResumeActivity; the school's name follows its id. */
	public static JSONObject UpdateUserInfo(ServerStub s, JSONObject req) throws JSONException {
		JSONObject school = s.find("schools", "Id", req.optString("schoolId"));
		req.put("qq", req.optString("QQ"));
		req.put("SchoolName", school == null ? "" : school.getString("School"));
		return save(s, req, "TrueName", "Sex", "Birthday", "Hight", "Weight", "Address", "Introduction", "Moblie", "CardId", "qq",
				"schoolId", "SchoolName");
	}

	/** The schools of a city. */
	public static JSONObject GetSchoolByCId(ServerStub s, JSONObject req) throws JSONException {
		return ServerStub.yes(new JSONArray(s.where("schools", "CId", req.optString("CId"))));
	}

	public static JSONObject UpdateUserArea(ServerStub s, JSONObject req) throws JSONException {
		return save(s, req, "CityId", "AreaId");
	}

	/**
	 * A page of the jobs the worker signed up for, newest sign-up first: BState 0 all of them,
	 * else those in that state (1 待录用, 2 待上岗, 3 待结算, 4 待评价 until the worker rated).
	 */
	public static JSONObject MYBaoMing(ServerStub s, JSONObject req) throws JSONException {
		int state = req.optInt("BState");
		JSONArray out = new JSONArray();
		for (JSONObject signup : signupsOf(s, req.optString("UserId"))) {
			if (state == 0 || signup.optInt("BState") == state && !(state == 4 && signup.optBoolean("UserRated"))) {
				JSONObject job = s.find("jobs", "Id", signup.optString("JobId"));
				if (job != null) {
					out.put(job);
				}
			}
		}
		return ServerStub.yes(ServerStub.page(out, req));
	}

	/**
	 * Stores a rating: TypeId 1 the worker rates the company (CompanyId), TypeId 2 the company
	 * rates the worker (UserId). Either way the sign-up of UserId for JobId is marked rated by
	 * that side (UserRated / CompanyRated), so it leaves that side's 待评价 list.
	 */
	public static JSONObject AddComments(ServerStub s, JSONObject req) throws JSONException {
		JSONObject signup = null;
		for (JSONObject row : signupsOf(s, req.optString("UserId"))) {
			if (row.optString("JobId").equals(req.optString("JobId"))) {
				signup = row;
			}
		}
		if (signup == null || signup.optInt("BState") < 4) {
			return ServerStub.no("该工作还不能评价");
		}
		String rated = req.optString("TypeId").equals("1") ? "UserRated" : "CompanyRated";
		if (signup.optBoolean(rated)) {
			return ServerStub.no("您已经评价过了");
		}
		JSONObject comment = ServerStub.copy(req);
		comment.remove("method");
		comment.put("Id", String.valueOf(s.nextId("comments", "Id")));
		comment.put("CreateTime", now());
		s.table("comments").put(comment);
		signup.put(rated, true);
		JSONObject o = ServerStub.yes("");
		o.put("msg", "评价成功");
		return o;
	}

	/** The worker's money: earned in all, awaiting pay (days signed times the wage), withdrawn, withdrawable. */
	public static JSONObject GetUserInfoMoney(ServerStub s, JSONObject req) throws JSONException {
		JSONObject user = s.find("users", "UserId", req.optString("UserId"));
		if (user == null) {
			return ServerStub.no("用户不存在");
		}
		double wait = 0;
		for (JSONObject signup : signupsOf(s, user.getString("UserId"))) {
			JSONObject job = s.find("jobs", "Id", signup.optString("JobId"));
			if (signup.optInt("BState") == 3 && job != null) {
				wait += job.optDouble("Salary", 0) * signup.optDouble("Sl", 0);
			}
		}
		JSONObject money = new JSONObject();
		money.put("SalaryCount", user.optString("SalaryCount"));
		money.put("WaitTotalpayamount", amount(wait));
		money.put("ExCount", user.optString("ExCount"));
		money.put("ApplyCount", user.optString("ApplyCount"));
		money.put("AlipayId", user.optString("AlipayId"));
		return ServerStub.yes(new JSONArray().put(money));
	}

	/** A withdrawal to the bound Alipay account: moves Money from withdrawable to withdrawn. */
	public static JSONObject UserApply(ServerStub s, JSONObject req) throws JSONException {
		JSONObject user = s.find("users", "UserId", req.optString("UserId"));
		if (user == null) {
			return ServerStub.no("用户不存在");
		}
		if (user.optString("AlipayId").equals("")) {
			return ServerStub.no("请先绑定支付宝账号");
		}
		double money;
		try {
			money = Double.parseDouble(req.optString("Money"));
		} catch (NumberFormatException e) {
			return ServerStub.no("请输入正确的金额");
		}
		double applicable = user.optDouble("ApplyCount", 0);
		if (money <= 0) {
			return ServerStub.no("请输入正确的金额");
		}
		if (money > applicable) {
			return ServerStub.no("可提现金额不足");
		}
		user.put("ApplyCount", amount(applicable - money));
		user.put("ExCount", amount(user.optDouble("ExCount", 0) + money));
		JSONObject row = new JSONObject();
		row.put("Id", String.valueOf(s.nextId("withdrawals", "Id")));
		row.put("UserId", user.getString("UserId"));
		row.put("Money", amount(money));
		row.put("AlipayId", user.getString("AlipayId"));
		row.put("CreateTime", now());
		s.table("withdrawals").put(row);
		JSONObject o = ServerStub.yes("");
		o.put("msg", "提现申请已提交");
		return o;
	}

	public static JSONObject UpdateAlipay(ServerStub s, JSONObject req) throws JSONException {
		return save(s, req, "AlipayId", "AlipayName");
	}

	/** The payee's bank account (UpdateBankInfo). */
	public static JSONObject UpdateBank(ServerStub s, JSONObject req) throws JSONException {
		return save(s, req, "BankUserName", "BankAddress", "BankCard");
	}

	/** Copies the named fields of the request into the row of its UserId. */
	private static JSONObject save(ServerStub s, JSONObject req, String... fields) throws JSONException {
		JSONObject user = s.find("users", "UserId", req.optString("UserId"));
		if (user == null) {
			return ServerStub.no("用户不存在");
		}
		for (String f : fields) {
			user.put(f, req.optString(f));
		}
		return ServerStub.yes("");
	}

	/** A page of the worker's favourite jobs. */
	public static JSONObject GetUserCollection(ServerStub s, JSONObject req) throws JSONException {
		JSONArray out = new JSONArray();
		JSONArray collections = s.table("collections");
		for (int i = collections.length() - 1; i >= 0; i--) {
			JSONObject c = collections.getJSONObject(i);
			JSONObject job = s.find("jobs", "Id", c.optString("JobId"));
			if (c.optString("UserId").equals(req.optString("UserId")) && job != null) {
				out.put(job);
			}
		}
		return ServerStub.yes(ServerStub.page(out, req));
	}

	/** The sign-ups of a user, newest first. */
	static java.util.List<JSONObject> signupsOf(ServerStub s, String userId) {
		java.util.List<JSONObject> list = s.where("signups", "UserId", userId);
		list.sort((a, b) -> b.optString("CreateTime").compareTo(a.optString("CreateTime")));
		return list;
	}

	/** A sum of money as the seed writes it: "200", or "12.5". */
	static String amount(double v) {
		return v == Math.rint(v) ? String.valueOf((long) v) : String.valueOf(Math.round(v * 100) / 100.0);
	}

	static String now() {
		return new java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(new java.util.Date());
	}
}
