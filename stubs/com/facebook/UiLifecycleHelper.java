// Stand-in for the Facebook SDK 3.x UiLifecycleHelper: ties an activity's callback and dialog calls to its lifecycle.
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.widget.FacebookDialog;

/**
 * While the activity is resumed its status callback hears the active session's changes; a
 * tracked dialog call is reported to the dialog callback when its activity result comes back.
 */
public class UiLifecycleHelper {
	private final Session.StatusCallback callback;
	private Session session;
	private FacebookDialog.PendingCall pendingCall;

	public UiLifecycleHelper(Activity activity, Session.StatusCallback callback) {
		this.callback = callback;
	}

	/**
	 * The SDK restores a tracked dialog call here; this stub keeps nothing.
	 */
	public void onCreate(Bundle savedInstanceState) {
	}

	public void onResume() {
		session = Session.getActiveSession();
		if (session != null) {
			session.addCallback(callback);
		}
	}

	public void onPause() {
		if (session != null) {
			session.removeCallback(callback);
		}
		if (Session.getActiveSession() != null) {
			Session.getActiveSession().removeCallback(callback);
		}
		session = null;
	}

	public void onDestroy() {
		pendingCall = null;
	}

	public void onSaveInstanceState(Bundle outState) {
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		onActivityResult(requestCode, resultCode, data, null);
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data,
			FacebookDialog.Callback dialogCallback) {
		// Results never reach the session here, unlike the SDK.
		if (pendingCall == null || requestCode != pendingCall.getRequestCode()) {
			return;
		}
		FacebookDialog.PendingCall call = pendingCall;
		pendingCall = null;
		if (dialogCallback != null) {
			Bundle extras = data != null && data.getExtras() != null ? data.getExtras() : new Bundle();
			if (resultCode == Activity.RESULT_OK) {
				dialogCallback.onComplete(call, extras);
			} else {
				dialogCallback.onError(call, new Exception("dialog ended with result " + resultCode), extras);
			}
		}
	}

	public void trackPendingDialogCall(FacebookDialog.PendingCall pendingCall) {
		this.pendingCall = pendingCall;
	}
}
