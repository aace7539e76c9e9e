package com.cydetra.flus.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Instrumentation.ActivityResult;
import android.content.ComponentName;
import android.content.Intent;

import com.android.vending.billing.BillingServiceStandIn;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboIntentSender;
import org.robolectric.shadows.ShadowActivity;

/** The host's billing: the Play billing service stand-in as the device's billing service, and the system's part around its purchase screen. */
public class BillingHost {

	/**
	 * getLastIntentSenderRequest keeps returning the same request, so the handled one is
	 * remembered to answer it only once; static, so it spans activities.
	 */
	private static ShadowActivity.IntentSenderRequest closed;

	/** Registers a new stand-in (nothing owned, nothing paid) as the service bound for the Play billing intent. */
	public static void install() {
		Application app = RuntimeEnvironment.getApplication();
		// Action and package must match the intent the app binds with, or the app finds no billing
		// service.
		Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
				new ComponentName("com.android.vending", BillingServiceStandIn.class.getName()), new BillingServiceStandIn(app));
	}

	/**
	 * Closes the purchase screen the activity opened last and hands its result to the activity's
	 * onActivityResult with the activity's request code, as the system would. False when the
	 * activity has no open purchase screen.
	 */
	public static boolean closePurchaseScreen(Activity caller) {
		ShadowActivity.IntentSenderRequest r = shadowOf(caller).getLastIntentSenderRequest();
		// Only a RoboIntentSender carries a pending intent whose saved intent can be read.
		if (r == null || r == closed || !(r.intentSender instanceof RoboIntentSender)) {
			return false;
		}
		// Marked before the result is handed over, so a second call returns false even if
		// onActivityResult throws.
		closed = r;
		Intent screen = shadowOf(((RoboIntentSender) r.intentSender).getPendingIntent()).getSavedIntent();
		ActivityResult result = BillingServiceStandIn.purchaseScreen(screen);
		// The activity's own request code is passed back, so its onActivityResult can tell which
		// request this answers.
		shadowOf(caller).callOnActivityResult(r.requestCode, result.getResultCode(), result.getResultData());
		return true;
	}
}
