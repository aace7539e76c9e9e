// Stand-in for the Facebook SDK 3.x Request: answers Graph paths from the open session's user data.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphObject;
import com.facebook.model.GraphUser;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A path is "&lt;id&gt;" or "&lt;id&gt;/&lt;connection&gt;", where the id is "me" or that of any object in
 * the user's data. An object answers with its own fields (only the requested ones when a "fields"
 * parameter is given); a connection is an array of objects with ids, answered as {"data": [...]}.
 */
public class Request {

	public interface Callback {
		void onCompleted(Response response);
	}

	public interface GraphUserCallback {
		void onCompleted(GraphUser user, Response response);
	}

	private final Session session;
	private final String graphPath;
	private final Bundle parameters;
	private final HttpMethod httpMethod;
	private final Callback callback;

	public Request(Session session, String graphPath, Bundle parameters, HttpMethod httpMethod,
			Callback callback) {
		this.session = session;
		this.graphPath = graphPath;
		this.parameters = parameters;
		this.httpMethod = httpMethod;
		this.callback = callback;
	}

	public static Request newMeRequest(Session session, final GraphUserCallback callback) {
		return new Request(session, "me", null, HttpMethod.GET, new Callback() {
			@Override
			public void onCompleted(Response response) {
				GraphObject me = response.getGraphObject();
				if (callback != null) {
					callback.onCompleted(me == null ? null : new GraphUser(me.getInnerJSONObject()), response);
				}
			}
		});
	}

	/** The answer reaches the callback on the main looper. */
	public void executeAsync() {
		// Unlike the SDK, which runs the request on a background task, here the lookup itself also
		// runs on the main looper.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				Response response = execute();
				if (callback != null) {
					callback.onCompleted(response);
				}
			}
		});
	}

	private Response execute() {
		JSONObject user = session == null ? null : session.getUser();
		if (user == null) {
			return new Response(null, "session is not open");
		}
		String[] parts = graphPath.replaceFirst("^/", "").split("/");
		JSONObject node = "me".equals(parts[0]) ? user : find(user, parts[0]);
		if (httpMethod != HttpMethod.GET || node == null || parts.length > 2) {
			return new Response(null, "unknown path " + graphPath);
		}
		String fields = parameters == null ? null : parameters.getString("fields");
		List<String> wanted = fields == null ? null : Arrays.asList(fields.split(","));
		try {
			if (parts.length == 1) {
				return new Response(new GraphObject(view(node, wanted)), null);
			}
			JSONArray connection = node.optJSONArray(parts[1]);
			JSONArray data = new JSONArray();
			for (int i = 0; connection != null && i < connection.length(); i++) {
				data.put(view(connection.getJSONObject(i), wanted));
			}
			return new Response(new GraphObject(new JSONObject().put("data", data)), null);
		} catch (JSONException e) {
			return new Response(null, e.toString());
		}
	}

	/** The object with this id anywhere in the value, or null. */
	private static JSONObject find(Object value, String id) {
		if (value instanceof JSONObject) {
			JSONObject object = (JSONObject) value;
			if (id.equals(object.optString("id"))) {
				return object;
			}
			for (Iterator<String> keys = object.keys(); keys.hasNext();) {
				JSONObject found = find(object.opt(keys.next()), id);
				if (found != null) {
					return found;
				}
			}
		} else if (value instanceof JSONArray) {
			JSONArray array = (JSONArray) value;
			for (int i = 0; i < array.length(); i++) {
				JSONObject found = find(array.opt(i), id);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The object's own fields (the wanted ones and its id), without its connections. */
	private static JSONObject view(JSONObject node, List<String> wanted) throws JSONException {
		JSONObject view = new JSONObject();
		for (Iterator<String> keys = node.keys(); keys.hasNext();) {
			String key = keys.next();
			Object value = node.get(key);
			boolean connection = value instanceof JSONArray && (((JSONArray) value).length() == 0
					|| ((JSONArray) value).optJSONObject(0) != null && ((JSONArray) value).optJSONObject(0).has("id"));
			if (!connection && (wanted == null || wanted.contains(key) || "id".equals(key))) {
				view.put(key, value);
			}
		}
		return view;
	}
}
