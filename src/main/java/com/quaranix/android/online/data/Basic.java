package com.quaranix.android.online.data;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Session state shared by the screens and BasicDataSource.
 */
public class Basic {
	/** The server's address; the system property quaranix.server points it elsewhere. */
	public static String Server = System.getProperty("quaranix.server", "http://203.0.113.10:8088");
	/**
	 * These fields are process-wide; every screen and worker thread reads and writes the same
	 * values.
	 */
	public static String UserID = "";
	public static String UserName = "";
	public static String RealName = "";
	public static String msg = "";
	public static String AreaID = "";
	/** "1" until IndexActivity has run the update check once. */
	public static String IsUpdate = "1";
	/** 0 personal, 1 company. */
	public static int IsUser = 0;

	/** "" when nobody is logged in, else the user id; a remembered login is restored. */
	public static String IsLogin(Context context) {
		// A user already held in memory wins; the preferences are read only while UserID is empty.
		if (UserID != null && !UserID.equals("")) {
			return UserID;
		}
		SharedPreferences sharedPreferences = context.getSharedPreferences("USERINFO", Context.MODE_PRIVATE);
		// Without AUTOLOGIN nothing is read, and UserID is returned as it stands.
		if (sharedPreferences.getBoolean("AUTOLOGIN", false)) {
			UserID = sharedPreferences.getString("USERID", "");
			UserName = sharedPreferences.getString("USERNAME", "");
			RealName = sharedPreferences.getString("REALNAME", "");
			IsUser = sharedPreferences.getInt("USERTYPE", 0);
		}
		return UserID;
	}
}
