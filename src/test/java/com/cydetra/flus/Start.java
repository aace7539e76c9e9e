package com.cydetra.flus;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.cydetra.flus.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start: runs the app under Robolectric as its host, from the activity the manifest marks
 * MAIN/LAUNCHER, and prints each screen it shows until it waits for the user.
 * Run with: mvn test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() throws Exception {
		// Must come before the first activity, so the app reads the replacement servers' address
		// and the location.
		Host.up();
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		// Takes the first launcher activity; the list is empty, and get throws, if the manifest
		// declares none.
		ResolveInfo r = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launch, 0).get(0);
		Class<? extends Activity> c = Class.forName(r.activityInfo.name).asSubclass(Activity.class);
		Activity a = Robolectric.buildActivity(c, launch.setClassName(r.activityInfo.packageName, r.activityInfo.name)).setup().get();
		String shown = null;
		while (a != null) {
			// Each round waits 1.5 s of real time so server replies are shown before the screen is
			// read.
			Host.settle(1500);
			shown = show(a, shown);
			// Null after 3 s without a new activity ends the loop.
			Activity n = Host.next(3000);
			if (n == null) {
				// Prints again only if the screen changed during that wait.
				show(a, shown);
				System.out.println("waiting for the user on " + a.getClass().getSimpleName());
			}
			a = n;
		}
	}

	/** Prints the screen when it differs from the one shown before. */
	private static String show(Activity a, String shown) {
		String s = Host.screen(a);
		// shown is null at first, so the first screen is always printed.
		if (!s.equals(shown)) {
			System.out.println("SCREEN " + s);
		}
		return s;
	}
}
