/*
 * Part of the server stand-in (see ServerStub): the photo wall.
 */
package com.quaranix.stub;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PhotoMethods {
}
