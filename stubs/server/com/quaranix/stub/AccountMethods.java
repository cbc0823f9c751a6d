/*
 * Part of the server stand-in (see ServerStub): log in, register, passwords, profile photo.
 */
package com.quaranix.stub;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AccountMethods {
}
