/*
 * Part of the server stand-in (see ServerStub): finding jobs (search, detail, sign-up, favourites).
 */
package com.quaranix.stub;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JobMethods {
}
