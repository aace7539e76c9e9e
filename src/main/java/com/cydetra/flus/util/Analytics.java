/*
 * Sends screen-view and button-click hits to the app tracker kept by FlusApplication, and reports
 * activity start and stop to GoogleAnalytics. Each method does nothing when the static isAnalytics
 * switch is off.
 */
package com.cydetra.flus.util;

import android.app.Activity;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.cydetra.flus.FlusApplication;

public class Analytics {

	/**
	 * This switch is checked at the top of every method. It is never reassigned here, so tracking
	 * is always on.
	 */
	private static boolean isAnalytics = true;
	
	public static void initTracker(Activity mActivity, String tagName) {
		if (isAnalytics) {
			Tracker t = ((FlusApplication) mActivity.getApplication())
					.getTracker(FlusApplication.TrackerName.APP_TRACKER);
			// The screen name is set on the shared tracker before the view hit is built, so the
			// hit is reported under tagName.
			t.setScreenName(tagName);
			t.send(new HitBuilders.AppViewBuilder().build());
		}
	}

	// onStart soon!
	public static void sceneOnStart(Activity mActivity) {
		if (isAnalytics) {
			GoogleAnalytics.getInstance(mActivity).reportActivityStart(mActivity);
		}
	}

	// onStop soon!
	public static void sceneOnStop(Activity mActivity) {
		if (isAnalytics) {
			GoogleAnalytics.getInstance(mActivity).reportActivityStop(mActivity);
		}
	}

	// If you Button clicked
	public static void clickButton(Activity mActivity, String category,
			String action, String label) {
		
		if (isAnalytics) {
			Tracker t = ((FlusApplication) mActivity.getApplication())
					.getTracker(FlusApplication.TrackerName.APP_TRACKER);
			t.send(new HitBuilders.EventBuilder().setCategory(category)
					.setAction(action).setLabel(label).build());
		}
	}

}
