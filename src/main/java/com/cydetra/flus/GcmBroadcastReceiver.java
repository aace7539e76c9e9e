package com.cydetra.flus;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.util.SparseArray;

/**
 * Hands a received GCM message, action and extras unchanged, to GcmIntentService and keeps the
 * device awake until the service calls completeWakefulIntent.
 */
public class GcmBroadcastReceiver extends BroadcastReceiver {

	private static final String EXTRA_WAKE_LOCK_ID = "com.cydetra.flus.wakelockid";

	// A lock is released after this time even if the service never completes.
	private static final long WAKE_LOCK_TIMEOUT = 60 * 1000;

	private static final SparseArray<PowerManager.WakeLock> mActiveWakeLocks = new SparseArray<PowerManager.WakeLock>();
	private static int mNextId = 1;

	@Override
	public void onReceive(Context context, Intent intent) {
		// The copy keeps the GCM action and extras. Setting the component makes the start explicit
		// to GcmIntentService in this package.
		Intent service = new Intent(intent);
		service.setComponent(new ComponentName(context.getPackageName(), GcmIntentService.class.getName()));

		synchronized (mActiveWakeLocks) {
			// Ids start at 1 because completeWakefulIntent treats 0 as "no lock". When
			// startService finds no service, the id is used up and no lock is stored under it.
			int id = mNextId++;
			service.putExtra(EXTRA_WAKE_LOCK_ID, id);

			if (context.startService(service) != null) {
				PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
				PowerManager.WakeLock wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "flus:gcm");
				// Not reference counted, so the one release in completeWakefulIntent frees it.
				wakeLock.setReferenceCounted(false);
				wakeLock.acquire(WAKE_LOCK_TIMEOUT);
				mActiveWakeLocks.put(id, wakeLock);
			}
		}

		// GCM delivers an ordered broadcast and reads the result code from it.
		if (isOrderedBroadcast()) {
			setResultCode(Activity.RESULT_OK);
		}
	}

	/**
	 * Releases the wake lock taken for the intent the service was started with.
	 */
	public static void completeWakefulIntent(Intent intent) {
		// An intent without the extra, one not started by onReceive, is ignored.
		int id = intent.getIntExtra(EXTRA_WAKE_LOCK_ID, 0);
		if (id == 0) {
			return;
		}
		synchronized (mActiveWakeLocks) {
			PowerManager.WakeLock wakeLock = mActiveWakeLocks.get(id);
			if (wakeLock != null) {
				wakeLock.release();
				mActiveWakeLocks.remove(id);
			}
		}
	}
}
