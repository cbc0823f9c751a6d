/*
 * Part of the server stand-in (see ServerStub): log in, register, passwords, profile photo.
 */
package com.quaranix.stub;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;

public class AccountMethods {
	private static final Random random = new Random();

	/** A worker (Type 0) logs in with phone and passWord: [{UserId, TrueName}]. */
	public static JSONObject UserLogin(ServerStub s, JSONObject req) throws JSONException {
		return login(s, req, 0);
	}

	/** A company (Type 1) logs in with phone and passWord: [{UserId, TrueName}]. */
	public static JSONObject CompanyLogin(ServerStub s, JSONObject req) throws JSONException {
		return login(s, req, 1);
	}

	private static JSONObject login(ServerStub s, JSONObject req, int type) throws JSONException {
		JSONObject user = s.find("users", "Moblie", req.optString("phone"));
		if (user == null || !user.optString("PassWord").equals(req.optString("passWord"))) {
			return ServerStub.no("手机号或密码错误");
		}
		if (user.optInt("Type") != type) {
			return ServerStub.no(type == 0 ? "企业账号请使用企业登录" : "该账号不是企业账号");
		}
		JSONObject o = new JSONObject();
		o.put("UserId", user.getString("UserId"));
		o.put("TrueName", user.optString("TrueName"));
		return ServerStub.yes(new JSONArray().put(o));
	}

	/** Registration step 1: an unregistered phone gets a code. */
	public static JSONObject CheckRegister(ServerStub s, JSONObject req) throws JSONException {
		String phone = req.optString("phone");
		if (s.find("users", "Moblie", phone) != null) {
			return ServerStub.no("该手机号已注册");
		}
		sendCode(s, phone);
		return ServerStub.yes("");
	}

	/** Creates a worker with the code sent to the phone; PUserId is who referred it. */
	public static JSONObject Register(ServerStub s, JSONObject req) throws JSONException {
		String phone = req.optString("phone");
		if (s.find("users", "Moblie", phone) != null) {
			return ServerStub.no("该手机号已注册");
		}
		if (!req.optString("code").equals(s.smsCodes.get(phone))) {
			return ServerStub.no("验证码错误");
		}
		s.smsCodes.remove(phone);
		JSONObject user = new JSONObject();
		String[] empty = { "TrueName", "Birthday", "Hight", "Weight", "Address", "Logo", "AlipayId", "AlipayName", "Age",
				"CardId", "Introduction", "qq", "BankUserName", "BankCard", "BankAddress", "schoolId", "SchoolName", "AreaId",
				"Company" };
		for (String k : empty) {
			user.put(k, "");
		}
		String[] zero = { "Sex", "SalaryCount", "ExCount", "ApplyCount", "IsVip", "AlreadyMoney", "WaitMoney" };
		for (String k : zero) {
			user.put(k, "0");
		}
		String id = String.valueOf(s.nextId("users", "UserId"));
		user.put("UserId", id);
		user.put("Moblie", phone);
		user.put("PassWord", req.optString("passWord"));
		user.put("Type", 0);
		user.put("PUserId", req.optString("PUserId"));
		user.put("CityId", s.values.getString("defaultCity"));
		user.put("CreateTime", new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(new Date()));
		s.table("users").put(user);
		JSONObject o = ServerStub.yes("");
		o.put("UserId", id);
		return o;
	}

	/** Forgotten password step 1 (BasicDataSource.SendMsg): a registered phone gets a code. */
	public static JSONObject GetPassWord(ServerStub s, JSONObject req) throws JSONException {
		String phone = req.optString("phone");
		if (s.find("users", "Moblie", phone) == null) {
			return ServerStub.no("该手机号未注册");
		}
		sendCode(s, phone);
		return ServerStub.yes("");
	}

	/** Forgotten password step 2: the code must be the one sent to the phone. */
	public static JSONObject GetPassWordByCode(ServerStub s, JSONObject req) throws JSONException {
		String code = s.smsCodes.get(req.optString("phone"));
		if (code == null || !code.equals(req.optString("code"))) {
			return ServerStub.no("验证码错误");
		}
		return ServerStub.yes("");
	}

	/** Sets the password of the user whose phone is userName. */
	public static JSONObject UpdatePassWord(ServerStub s, JSONObject req) throws JSONException {
		JSONObject user = s.find("users", "Moblie", req.optString("userName"));
		if (user == null) {
			return ServerStub.no("用户不存在");
		}
		user.put("PassWord", req.optString("passWord"));
		return ServerStub.yes("");
	}

	/** The user's row (without its password) and BMCount, the number of its sign-ups. */
	public static JSONObject GetUserInfo(ServerStub s, JSONObject req) throws JSONException {
		JSONObject user = s.find("users", "UserId", req.optString("UserId"));
		if (user == null) {
			return ServerStub.no("用户不存在");
		}
		JSONObject o = ServerStub.copy(user);
		o.remove("PassWord");
		o.put("BMCount", String.valueOf(s.where("signups", "UserId", user.getString("UserId")).size()));
		return ServerStub.yes(new JSONArray().put(o));
	}

	/**
	 * The company's row (without its password), whose AlreadyMoney and WaitMoney paying and signing
	 * in keep (CompanyMethods), and PCOUNT, the number of sign-ups for its jobs.
	 */
	public static JSONObject GetCompanyInfo(ServerStub s, JSONObject req) throws JSONException {
		JSONObject user = s.find("users", "UserId", req.optString("UserId"));
		if (user == null) {
			return ServerStub.no("用户不存在");
		}
		JSONObject o = ServerStub.copy(user);
		o.remove("PassWord");
		int count = 0;
		JSONArray signups = s.table("signups");
		for (int i = 0; i < signups.length(); i++) {
			JSONObject job = s.find("jobs", "Id", signups.getJSONObject(i).optString("JobId"));
			if (job != null && job.optString("UserId").equals(user.getString("UserId"))) {
				count++;
			}
		}
		o.put("PCOUNT", String.valueOf(count));
		return ServerStub.yes(new JSONArray().put(o));
	}

	/** The profile photo (multipart UserId and image): the stored image becomes the user's Logo. */
	public static JSONObject UploadLogo(ServerStub s, JSONObject req) throws JSONException {
		JSONObject user = s.find("users", "UserId", req.optString("UserId"));
		if (user == null || req.optString("image").equals("")) {
			return ServerStub.no("上传失败");
		}
		user.put("Logo", req.getString("image").replace(s.url(), "{server}"));
		return ServerStub.yes(user.getString("Logo"));
	}

	/** The SMS gateway stand-in: a random 6-digit code for the phone, logged and kept in smsCodes. */
	private static void sendCode(ServerStub s, String phone) {
		String code = String.format("%06d", random.nextInt(1000000));
		s.smsCodes.put(phone, code);
		System.out.println("SMS to " + phone + ": 验证码 " + code);
	}
}
