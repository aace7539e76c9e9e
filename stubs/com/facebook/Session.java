// Stand-in for the Facebook SDK 3.x Session: opening it signs in as the user described in a local JSON file.
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * The signed-in user is read from the file named by the system property {@code facebook.user},
 * else from {@code stubs/facebook/user.json}; Request answers Graph paths from that data while the
 * session is open. State changes reach the session's callbacks on the main looper.
 */
public class Session {

	public interface StatusCallback {
		void call(Session session, SessionState state, Exception exception);
	}

	public static class NewPermissionsRequest {
		private final List<String> permissions;

		public NewPermissionsRequest(Activity activity, List<String> permissions) {
			this.permissions = permissions;
		}
	}

	private static Session activeSession;

	private final List<StatusCallback> callbacks = new ArrayList<StatusCallback>();
	private final List<String> permissions = new ArrayList<String>();
	private SessionState state = SessionState.CREATED;
	private JSONObject user;
	private String accessToken;

	public Session(Context context) {
	}

	public static Session getActiveSession() {
		return activeSession;
	}

	public static void setActiveSession(Session session) {
		activeSession = session;
	}

	/**
	 * What the login button does: opens the active session for reading, first replacing it with a
	 * new one (which takes over its callbacks) when there is none or it is closed.
	 */
	public static Session openActiveSessionForRead(Context context, List<String> readPermissions) {
		Session session = activeSession;
		if (session == null || session.state.isClosed()) {
			Session next = new Session(context);
			if (session != null) {
				next.callbacks.addAll(session.callbacks);
				session.callbacks.clear();
			}
			setActiveSession(next);
			session = next;
		}
		session.openForRead(readPermissions);
		return session;
	}

	public SessionState getState() {
		return state;
	}

	/** Null unless the session is open. */
	public String getAccessToken() {
		return accessToken;
	}

	public void addCallback(StatusCallback callback) {
		if (callback != null && !callbacks.contains(callback)) {
			callbacks.add(callback);
		}
	}

	public void removeCallback(StatusCallback callback) {
		callbacks.remove(callback);
	}

	public void requestNewPublishPermissions(NewPermissionsRequest request) {
		// Permissions are granted at once, with no dialog and no state change; the SDK shows a
		// dialog and moves the session to OPENED_TOKEN_UPDATED.
		if (state.isOpened()) {
			permissions.addAll(request.permissions);
		}
	}

	public void closeAndClearTokenInformation() {
		if (!state.isClosed()) {
			user = null;
			accessToken = null;
			setState(SessionState.CLOSED, null);
		}
	}

	/** The signed-in user's data, or null when the session is not open. */
	JSONObject getUser() {
		return state.isOpened() ? user : null;
	}

	private void openForRead(List<String> readPermissions) {
		if (state != SessionState.CREATED) {
			return;
		}
		if (readPermissions != null) {
			permissions.addAll(readPermissions);
		}
		setState(SessionState.OPENING, null);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (state != SessionState.OPENING) {
					return;
				}
				String path = System.getProperty("facebook.user", "stubs/facebook/user.json");
				try {
					user = new JSONObject(new String(Files.readAllBytes(new File(path).toPath()),
							StandardCharsets.UTF_8));
					accessToken = "token-" + user.getString("id") + "-"
							+ Long.toString(System.currentTimeMillis(), 36);
					setState(SessionState.OPENED, null);
				} catch (Exception e) {
					user = null;
					setState(SessionState.CLOSED_LOGIN_FAILED, e);
				}
			}
		});
	}

	private void setState(final SessionState newState, final Exception exception) {
		state = newState;
		final List<StatusCallback> listeners = new ArrayList<StatusCallback>(callbacks);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				for (StatusCallback callback : listeners) {
					callback.call(Session.this, newState, exception);
				}
			}
		});
	}
}
