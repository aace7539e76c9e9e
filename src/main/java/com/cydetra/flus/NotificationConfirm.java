/*
 * Opened from a push notification, this activity shows nothing of its own and only routes the
 * push. It reads type, msg and otherseq from the intent. For each of the five known types it
 * finishes itself, then hands the type and sequence to the running MainActivity through goToPush,
 * or restarts the app through IntroActivity when no main screen exists. The window flags let it
 * act while the device is locked.
 */
package com.cydetra.flus;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.cydetra.flus.activity.MainActivity;

public class NotificationConfirm extends Activity {

	private Context mContext;
	private Intent mIntent;
	private String type;
	private String message;
	private String otherseq;

	/**
	 * False when the "alert" extra is absent, as in the intents GcmIntentService builds.
	 */
	private boolean isAlert;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// Show over the lock screen and turn the screen on
		super.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
				| WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
				| WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
		super.onCreate(savedInstanceState);

		mContext = this;
		mIntent = getIntent();
		type = mIntent.getStringExtra("type");
		message = mIntent.getStringExtra("msg");
		otherseq = mIntent.getStringExtra("otherseq");

		isAlert = mIntent.getBooleanExtra("alert", false);

		// All five types follow identical logic. Any other type, or a null one, matches no branch,
		// so the activity is not finished.
		if ("C".equals(type)) {

			if (MainActivity.getInstance() != null) {

				finish();

				// Calling into MainActivity after finish() still works, because finish only
				// schedules this activity's teardown.
				MainActivity.getInstance().goToPush(type, otherseq);

			} else {
				finish();
				startNewSplashActivity(type, message, otherseq);
			}

		} else if ("F".equals(type)) {

			if (MainActivity.getInstance() != null) {

				finish();

				MainActivity.getInstance().goToPush(type, otherseq);

			} else {
				finish();
				startNewSplashActivity(type, message, otherseq);
			}

		} else if ("S".equals(type)) {

			if (MainActivity.getInstance() != null) {

				finish();

				MainActivity.getInstance().goToPush(type, otherseq);

			} else {
				finish();
				startNewSplashActivity(type, message, otherseq);
			}

		} else if ("G".equals(type)) {

			if (MainActivity.getInstance() != null) {

				finish();
				MainActivity.getInstance().goToPush(type, otherseq);
			} else {
				finish();
				startNewSplashActivity(type, message, otherseq);
			}

		} else if ("N".equals(type)) {

			if (MainActivity.getInstance() != null) {

				finish();
				MainActivity.getInstance().goToPush(type, otherseq);
			} else {
				finish();
				startNewSplashActivity(type, message, otherseq);
			}
		}

	}

	/**
	 * Carries isPush, type and otherseq so IntroActivity can route once startup completes; the
	 * message text is not added.
	 */
	private void startNewSplashActivity(String type, String message, String otherseq) {

		Intent intent = new Intent(getBaseContext(), IntroActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.putExtra("isPush", true);
		intent.putExtra("type", type);
		intent.putExtra("otherseq", otherseq);

		// Request code 0 and ONE_SHOT; the PendingIntent is sent at once rather than stored.
		PendingIntent p = PendingIntent.getActivity(getApplicationContext(), 0, intent,
				PendingIntent.FLAG_ONE_SHOT);

		try {
			p.send();
		} catch (PendingIntent.CanceledException e) {
			e.printStackTrace();
		}
	}
}
