// Stand-in for the Facebook SDK 3.x GraphUser: a Graph user object's named fields.
package com.facebook.model;

import org.json.JSONObject;

/**
 * An interface in the SDK.
 */
public class GraphUser extends GraphObject {

	public GraphUser(JSONObject json) {
		super(json);
	}

	public String getId() {
		return string("id");
	}

	public String getFirstName() {
		return string("first_name");
	}

	public String getLastName() {
		return string("last_name");
	}

	/** MM/dd/yyyy, as the Graph gives it. */
	public String getBirthday() {
		return string("birthday");
	}

	private String string(String name) {
		Object value = getProperty(name);
		return value == null ? null : value.toString();
	}
}
