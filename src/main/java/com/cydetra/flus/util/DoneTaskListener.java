/*
 * A callback that receives a finished task's JSON result and may throw JSONException.
 */
package com.cydetra.flus.util;

import org.json.JSONException;
import org.json.JSONObject;

public abstract interface DoneTaskListener {
	public abstract void onTaskComplete(JSONObject jobj) throws JSONException;
	
}
