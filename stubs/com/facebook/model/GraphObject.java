// Stand-in for the Facebook SDK 3.x GraphObject: a view over a Graph answer's JSON.
package com.facebook.model;

import org.json.JSONObject;

/**
 * An interface in the SDK; here a class.
 */
public class GraphObject {
	private final JSONObject json;

	public GraphObject(JSONObject json) {
		this.json = json;
	}

	public JSONObject getInnerJSONObject() {
		return json;
	}

	/** The named field, or null when it is absent. */
	public Object getProperty(String name) {
		Object value = json.opt(name);
		return value == JSONObject.NULL ? null : value;
	}
}
