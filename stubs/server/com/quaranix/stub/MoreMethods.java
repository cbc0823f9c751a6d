/*
 * Part of the server stand-in (see ServerStub): the More tab and the update check.
 */
package com.quaranix.stub;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MoreMethods {

	/** The support phone number, in the top-level field "tel". */
	public static JSONObject GetTel(ServerStub s, JSONObject req) throws JSONException {
		JSONObject o = ServerStub.yes(new JSONArray());
		o.put("tel", s.values.getString("tel"));
		return o;
	}

	/** The newest version of the app: [{"VersionCode":..,"Url":..}]. */
	public static JSONObject GetVersion(ServerStub s, JSONObject req) throws JSONException {
		return ServerStub.yes(new JSONArray().put(ServerStub.copy(s.values.getJSONObject("version"))));
	}
}
