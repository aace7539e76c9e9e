// Stand-in for Google Play services' GoogleAnalytics: makes trackers and logs activity starts and stops; sends nothing.
package com.google.android.gms.analytics;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public class GoogleAnalytics {
	static final String TAG = "GoogleAnalytics";

	private static GoogleAnalytics instance;

	public static synchronized GoogleAnalytics getInstance(Context context) {
		if (instance == null) {
			instance = new GoogleAnalytics();
		}
		return instance;
	}

	public Tracker newTracker(String trackingId) {
		return new Tracker(trackingId);
	}

	public void reportActivityStart(Activity activity) {
		Log.d(TAG, "start " + activity.getClass().getName());
	}

	public void reportActivityStop(Activity activity) {
		Log.d(TAG, "stop " + activity.getClass().getName());
	}
}
