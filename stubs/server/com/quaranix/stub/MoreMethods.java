/*
 * Part of the server stand-in (see ServerStub): the More tab, feedback and the update check.
 */
package com.quaranix.stub;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MoreMethods {
}
