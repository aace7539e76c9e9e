/*
 * Handles one incoming cloud message per call, on the intent service's worker thread.
 * onHandleIntent keeps only regular messages with a non-empty "msg" extra. setMessage splits that
 * text on '^' into a push type, an alarm type, a sequence and the text to show. sendNotification
 * then picks a path by screen state. With the screen on it posts a notification whose tap opens
 * NotificationConfirm. With the screen off it plays a sound, vibrates and starts
 * PushDialogActivity directly. The static SoundPool persists between calls and is replaced on each
 * screen-off push that has sound enabled.
 */
package com.cydetra.flus;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.os.Vibrator;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.cydetra.flus.activity.FriendsActivity;
import com.cydetra.flus.activity.MainActivity;
import com.cydetra.flus.activity.PushDialogActivity;
import com.cydetra.flus.slidemenu.SlidingMenuBuilderBase;
import com.cydetra.flus.util.PreferenceUtil;

import java.util.StringTokenizer;

public class GcmIntentService extends IntentService {

	/**
	 * One fixed ID for every post, so each new push replaces the notification still showing rather
	 * than adding another.
	 */
	public static final int NOTIFICATION_ID = 1;

	/**
	 * Static so the pool outlives this short-lived service instance; it is only touched on the
	 * main thread, inside the posted Runnable.
	 */
	private static SoundPool sound_pool;
	private int sound_beep;

	public GcmIntentService() {
		super("GcmIntentService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {

		Bundle extras = intent.getExtras();
		GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);

		// Tells a regular message apart from send-error and deleted-messages notices, which share
		// this same intent path.
		String messageType = gcm.getMessageType(intent);

		if (!extras.isEmpty()) { // has effect of unparcelling Bundle

			// Only regular messages are handled; send errors and deleted messages are ignored
			if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {

				String message = intent.getStringExtra("msg");
				if (!TextUtils.isEmpty(message)) {
					setMessage(message);
				}
			}

		}

		// Releases the wake lock taken for this intent when it was handed to the service; it runs
		// after every branch, including skipped message types.
		GcmBroadcastReceiver.completeWakefulIntent(intent);
	}

	/**
	 * Push Message encode type message parse for alarmtype, push type, message, otherseq
	 * 
	 * @param message message
	 */
	private void setMessage(String message) {

		// Empty defaults mean a message with no '^' still reaches sendNotification, with empty
		// alarm type, sequence and text.
		String headerflag = "";
		String alarmType = "";
		String strMessage = "";
		String otherSEQ = "";

		// StringTokenizer merges consecutive separators and drops empty fields, so "C12^^x" yields
		// "x" as its second token.
		StringTokenizer stMessageToken = new StringTokenizer(message, "^");
		if (stMessageToken.hasMoreTokens()) {
			headerflag = stMessageToken.nextToken(); // push type
		}
		if (stMessageToken.hasMoreTokens()) {
			alarmType = stMessageToken.nextToken(); // alarm type
		}

		// The first character of the first token selects the layout, and the rest of that token is
		// a type-specific argument.
		String pushType = headerflag.substring(0, 1);

		// Example "C12^F^hello": the header "C12" gives sequence "12", the alarm type is "F", and
		// the offset 3+1+2=6 points past both separators, giving the text "hello".
		if (pushType.equals("C")) {
			otherSEQ = headerflag.substring(1); // otherseq
			int length = headerflag.length() + alarmType.length() + 2;
			// A missing text after the second separator, e.g. "C12^F" (length 5, offset 6), leaves
			// the message empty.
			strMessage = message.substring(Math.min(length, message.length()));
		} else if (pushType.equals("F")) {
			// For F and S the header's tail is dropped and the layout is otherwise the same as C.
			int length = headerflag.length() + alarmType.length() + 2;
			strMessage = message.substring(Math.min(length, message.length()));
			// no otherseq
		} else if (pushType.equals("S")) {
			int length = headerflag.length() + alarmType.length() + 2;
			strMessage = message.substring(Math.min(length, message.length()));
			// no otherseq
		} else if (pushType.equals("G")) {
			// G has a single header field, e.g. "GM^hello there": the alarm type is "M" and the
			// offset is 3, giving "hello there"; the second token read above is overwritten here.
			alarmType = headerflag.substring(1);
			int length = headerflag.length() + 1;
			strMessage = message.substring(Math.min(length, message.length()));
			// no otherseq
		} else if (pushType.equals("N")) {
			otherSEQ = alarmType;
			// The offset must be computed while alarmType still holds the second token. Example
			// "N1^77^hi": sequence "77", offset 2+2+2=6, text "hi", then alarm type "1".
			int length = headerflag.length() + alarmType.length() + 2;
			alarmType = headerflag.substring(1);
			strMessage = message.substring(Math.min(length, message.length()));
		}

		// An unrecognised push type still posts, with empty text, alarm type and sequence.
		sendNotification(strMessage, pushType, alarmType, otherSEQ);

	}

	/**
	 * Put the GCM message into a notification and post it.
	 * 
	 * @param msg msg
	 * @param type type
	 */
	private void sendNotification(String msg, String type, String alarmType, String otherseq) {

		Context context = getBaseContext();

		/*
		 * Condition of message alarm Screen on/off
		 */
		PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);

		NotificationManager mNotificationManager = (NotificationManager) this
				.getSystemService(Context.NOTIFICATION_SERVICE);

		// Screen state picks between a quiet notification (screen on) and an interrupting sound,
		// vibration and dialog (screen off).
		if (pm.isScreenOn()) { // -- screen on --

			Intent intent = new Intent(getApplicationContext(), NotificationConfirm.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("type", type);
			intent.putExtra("msg", msg);
			intent.putExtra("otherseq", otherseq);

			// Request code 0 with FLAG_UPDATE_CURRENT means each new notification's tap target
			// replaces the previous one's extras, and FLAG_ONE_SHOT that the intent fires only once.
			PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent,
					PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);

			// Refreshes screens already open. A non-null MainActivity instance is taken to mean
			// the app is running, and C refreshes the friends list only when that screen exists
			// too.
			if ("C".equals(type)) {
				if (MainActivity.getInstance() != null && FriendsActivity.getInstance() != null) {
					FriendsActivity.getInstance().setRefreshList();
				}
			} else if ("F".equals(type)) {
				if (MainActivity.getInstance() != null) {
					SlidingMenuBuilderBase.getInstance().reLoadMenu();
				}
			} else if ("S".equals(type)) {
				if (MainActivity.getInstance() != null) {
					SlidingMenuBuilderBase.getInstance().reLoadMenu();
				}
			} else if ("G".equals(type)) {
				if (MainActivity.getInstance() != null) {
					SlidingMenuBuilderBase.getInstance().reLoadMenu();
				}
			} else if ("N".equals(type)) {
				if (MainActivity.getInstance() != null) {
					SlidingMenuBuilderBase.getInstance().reLoadMenu();
				}
			}

			// Stays null for any alarm type other than F, M, 2 and 1, so those notifications carry
			// no custom sound.
			Uri sound = null;

			/*
			 * Sound resource chosen by alarm type
			 */
			if ("F".equals(alarmType)) {
				sound = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.hey);
			} else if ("M".equals(alarmType)) {
				sound = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.hi);
			} else if ("2".equals(alarmType)) {
				sound = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.ringtone2);
			} else if ("1".equals(alarmType)) {
				sound = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.ringtone1);
			}

			Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.ic_action_bar);

			NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this)
					.setSmallIcon(R.drawable.ic_stat_action_bar).setLargeIcon(bm)
					.setContentTitle("FLUS");

			// The pattern {0, 500} starts at once and vibrates 500 ms; {0} has no vibrate segment.
			if (PreferenceUtil.instance(context).isAlarmVibration()) {

				mBuilder.setStyle(new NotificationCompat.BigTextStyle().bigText(msg))
						.setContentText(msg).setAutoCancel(true).setVibrate(new long[] {
								0, 500 });
			} else {
				mBuilder.setStyle(new NotificationCompat.BigTextStyle().bigText(msg))
						.setContentText(msg).setAutoCancel(true).setVibrate(new long[] {
								0 });
			}

			// Set sound
			if (PreferenceUtil.instance(context).isAlarmSound()) {
				mBuilder.setSound(sound);
			}

			mBuilder.setContentIntent(contentIntent);

			mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());

		} else { // -- screen off --

			// Sound setting
			if (PreferenceUtil.instance(context).isAlarmSound()) {
				// Only two sounds are used off-screen: F plays hey and every other alarm type
				// plays hi. The ringtone choices apply only to the notification path.
				final int sound;
				if ("F".equals(alarmType)) {
					sound = R.raw.hey;
				} else {
					sound = R.raw.hi;
				}
				// The pool is made on the main thread, whose looper outlives this service, so the
				// sound plays once its load completes. The previous push's pool is released first.
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					public void run() {
						if (sound_pool != null) {
							sound_pool.release();
						}
						// Up to 5 simultaneous streams on the music stream; the last argument is
						// the sample-rate quality, where 0 is the default.
						sound_pool = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
						sound_pool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
							public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
								// Full left and right volume, priority 0, no loop, normal rate.
								// Playing from the listener waits for the asynchronous load to
								// finish.
								soundPool.play(sampleId, 1, 1, 0, 0, 1);
							}
						});
						sound_beep = sound_pool.load(getApplicationContext(), sound, 1);
					}
				});
			}

			// Vibration Setting
			if (PreferenceUtil.instance(context).isAlarmVibration()) {
				Vibrator vibe = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
				// A single 500 ms vibration, with no pattern.
				vibe.vibrate(500);
			}

			// Notice Alert Dialog Activiy
			try {
				Intent alertIntent = new Intent(getApplicationContext(), PushDialogActivity.class);
				// NEW_TASK is required to start an activity from a service. CLEAR_TOP with
				// SINGLE_TOP makes a dialog already on top receive the new intent instead of
				// stacking a second one.
				alertIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
						| Intent.FLAG_ACTIVITY_SINGLE_TOP);
				alertIntent.putExtra("type", type);
				alertIntent.putExtra("msg", msg);
				alertIntent.putExtra("otherseq", otherseq);
				PendingIntent p = PendingIntent.getActivity(context, 0, alertIntent,
						PendingIntent.FLAG_ONE_SHOT);
				// Fires the intent at once; a cancelled PendingIntent throws, and that exception
				// is printed and otherwise ignored.
				p.send();
			} catch (PendingIntent.CanceledException e) {
				e.printStackTrace();
			}
		}
	}
}
