package com.cydetra.flus;

import android.app.Application;
import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;

/**
 * Keeps the application context for classes that have no activity at hand (Protocol builds its
 * header from it) and hands out the Google Analytics trackers.
 */
public class FlusApplication extends Application {

	// Google Analytics property id, a placeholder like the GCM sender id in IntroActivity.
	private static final String PROPERTY_ID = "YOUR_GA_PROPERTY_ID";

	/**
	 * Null until onCreate runs. It holds the application context rather than an activity, so the
	 * static field keeps no activity alive.
	 */
	private static Context mContext;

	public enum TrackerName {
		APP_TRACKER
	}

	private HashMap<TrackerName, Tracker> mTrackers = new HashMap<TrackerName, Tracker>();

	@Override
	public void onCreate() {
		super.onCreate();
		mContext = getApplicationContext();
	}

	public static Context getAppContext() {
		return mContext;
	}

	/**
	 * Creates each tracker on first use and returns the same one afterwards.
	 */
	public synchronized Tracker getTracker(TrackerName trackerId) {
		// The method is synchronized, so two callers never create two trackers for the same name.
		if (!mTrackers.containsKey(trackerId)) {
			mTrackers.put(trackerId, GoogleAnalytics.getInstance(this).newTracker(PROPERTY_ID));
		}
		return mTrackers.get(trackerId);
	}
}
