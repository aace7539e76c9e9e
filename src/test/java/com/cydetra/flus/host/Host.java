package com.cydetra.flus.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import backend.BackendServer;
import chatrelay.ChatRelay;

/** The host's part for tests and the start: the backend and chat replacements, the device, and moving between screens. */
public class Host {

	/**
	 * Null until the first up; BoardTest reads that to know whether the backend is yet to start.
	 */
	public static BackendServer backend;

	/** Starts the replacements on 127.0.0.1 once, points the app at them and gives the device a location. */
	public static synchronized void up() {
		if (backend == null) {
			// The app is pointed at the backend through apiUrl rather than a fixed address.
			backend = BackendServer.start(0);
			try {
				// The relay uses the fixed port 10800; a second start in the same JVM throws,
				// which is ignored.
				ChatRelay.start(10800);
			} catch (RuntimeException e) {
				// already serving from an earlier sandbox of this JVM
			}
		}
		System.setProperty("flus.api", backend.apiUrl());
		// the app's singletons hold the context of the test that made them
		clear(com.cydetra.flus.util.PreferenceUtil.class, "_instance");
		// Field names must match the app's static fields exactly; otherwise clear throws
		// AssertionError.
		clear(com.cydetra.flus.data.Protocol.class, "instance");
		BillingHost.install();
		// The same coordinates member() gives to members signed up on other devices.
		location(37.5665, 126.9780);
	}

	public static void location(double lat, double lon) {
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		// Both providers are enabled, so GpsInfo registers for both and reads a last known fix
		// from each.
		for (String p : new String[] { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER }) {
			shadowOf(lm).setProviderEnabled(p, true);
			Location l = new Location(p);
			l.setLatitude(lat);
			l.setLongitude(lon);
			// Stamped with the current time so the fix is fresh.
			l.setTime(System.currentTimeMillis());
			shadowOf(lm).simulateLocation(l);
		}
	}

	/** Runs the main looper for a while of real time, so that replies from the servers come in. */
	public static void settle(long ms) {
		// Real time, not only looper time, passes, since server replies come on other threads; the
		// loop runs at least once even for 0 ms.
		long end = System.currentTimeMillis() + ms;
		do {
			// Advances the main looper's clock by 50 ms and runs whatever falls due.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			sleep(10);
		} while (System.currentTimeMillis() < end);
	}

	/** Runs the main looper until the condition gives something other than null or false. */
	public static <T> T await(Callable<T> condition, long ms) {
		long end = System.currentTimeMillis() + ms;
		while (true) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			try {
				T t = condition.call();
				// Boolean.FALSE counts as not ready, so a Callable<Boolean> returns TRUE when met;
				// on timeout null is returned for assertNotNull to catch.
				if (t != null && !Boolean.FALSE.equals(t)) {
					return t;
				}
			} catch (Exception e) {
				// A throwing condition fails the test rather than being retried.
				throw new AssertionError(e);
			}
			if (System.currentTimeMillis() > end) {
				return null;
			}
			sleep(10);
		}
	}

	/** The next activity the app started, or null. */
	public static Intent nextIntent(long ms) {
		// getNextStartedActivity removes the intent it returns, so each started intent is given
		// out once.
		return await(() -> shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity(), ms);
	}

	/** Creates and shows the activity that the app starts next, as the system would; null when none starts. */
	@SuppressWarnings("unchecked")
	public static Activity next(long ms) {
		Intent i = nextIntent(ms);
		// An intent with no component, such as ACTION_SEND, counts as no activity started.
		if (i == null || i.getComponent() == null) {
			return null;
		}
		try {
			Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(i.getComponent().getClassName());
			return Robolectric.buildActivity(c, i).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Opens the activity with its extras, as the system would. */
	public static <T extends Activity> T open(Class<T> c, Intent i) {
		return Robolectric.buildActivity(c, i.setClass(RuntimeEnvironment.getApplication(), c)).setup().get();
	}

	/** The device is turned: the screen saves its state and goes, and the system makes it anew from that state. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T turn(org.robolectric.android.controller.ActivityController<T> c) {
		android.os.Bundle state = new android.os.Bundle();
		// Same order as the system: pause, stop, save state, destroy.
		c.pause().stop().saveInstanceState(state).destroy();
		// Rebuilt from the old activity's intent, so its extras survive, and set up from the saved
		// state.
		return Robolectric.buildActivity((Class<T>) c.get().getClass(), c.get().getIntent()).setup(state).get();
	}

	/** The dialog showing now, or null. */
	public static Dialog dialog() {
		Dialog d = ShadowDialog.getLatestDialog();
		// The latest dialog may already be dismissed; only a showing one counts.
		return d != null && d.isShowing() ? d : null;
	}

	/** Presses a button of the alert dialog showing now. */
	public static void press(int which) {
		((AlertDialog) dialog()).getButton(which).performClick();
		// Lets the click's effects run before the caller checks them.
		settle(200);
	}

	/** The activity's name, and the texts it shows, with those of a dialog over it. */
	public static String screen(Activity a) {
		// Gives e.g. "MainActivity: [Hello] [OK] | dialog: [Matchmaking]".
		StringBuilder b = new StringBuilder(a.getClass().getSimpleName()).append(':');
		texts(a.getWindow().getDecorView(), b);
		Dialog d = dialog();
		if (d != null && d.getWindow() != null) {
			b.append(" | dialog:");
			texts(d.getWindow().getDecorView(), b);
		}
		return b.toString();
	}

	/** All texts shown under the view. */
	public static String texts(View v) {
		return texts(v, new StringBuilder()).toString();
	}

	private static StringBuilder texts(View v, StringBuilder b) {
		// A view that is not visible is skipped with all its children.
		if (v.getVisibility() != View.VISIBLE) {
			return b;
		}
		// Empty texts are skipped; texts come in depth-first child order.
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			b.append(" [").append(((TextView) v).getText()).append(']');
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				texts(g.getChildAt(i), b);
			}
		}
		return b;
	}

	/** Calls the backend as another device would, through the app's own HttpRequestManager; gives the reply's body. */
	public static org.json.JSONObject call(String path, org.json.JSONObject data) {
		try {
			org.json.JSONObject param = new org.json.JSONObject().put("header", new org.json.JSONObject())
					.put("body", new org.json.JSONObject().put("data", data));
			// The request goes as {"header":{},"body":{"data":data}}; only the reply's body is
			// returned.
			return com.cydetra.flus.net.HttpRequestManager.getInstance().getHttpResult(backend.apiUrl() + path, param.toString())
					.getJSONObject("body");
		} catch (org.json.JSONException e) {
			throw new AssertionError(e);
		}
	}

	/** The member's userseq and auth_key, to which a call adds its own fields. */
	public static org.json.JSONObject as(org.json.JSONObject m) throws org.json.JSONException {
		// getString throws JSONException when the member lacks either field.
		return new org.json.JSONObject().put("userseq", m.getString("userseq")).put("auth_key", m.getString("auth_key"));
	}

	/** The data of a backend call made as the member on their own device; the call must succeed. */
	public static org.json.JSONObject data(String path, org.json.JSONObject who, String... kv) throws org.json.JSONException {
		org.json.JSONObject q = as(who);
		// kv alternates key and value; an odd count throws ArrayIndexOutOfBoundsException on the
		// last key.
		for (int i = 0; i < kv.length; i += 2) {
			q.put(kv[i], kv[i + 1]);
		}
		org.json.JSONObject r = call(path, q);
		// The result is compared as the string "200".
		if (!"200".equals(r.getString("result"))) {
			throw new AssertionError(path + ": " + r);
		}
		return r.getJSONObject("data");
	}

	/** One member says Hello to another on their own device (MAT_0060); gives the reply's body. */
	public static org.json.JSONObject hello(org.json.JSONObject from, org.json.JSONObject to) throws org.json.JSONException {
		return call("match/MAT_0060", as(from).put("req_gubun", "F").put("tgt_mat_seq", to.getString("userseq")).put("seltype", "S"));
	}

	/** Opens the screen the activity started for a result, lets the test act on it and hands its result back. */
	public static <T extends Activity> void forResult(Activity parent, Class<T> c, java.util.function.Consumer<T> act) {
		Intent i = nextIntent(2000);
		// A copy is opened because open sets the class on its intent; the intent as started is the
		// one handed to receiveResult.
		T child = open(c, new Intent(i));
		settle(300);
		act.accept(child);
		// act must finish the child, or no result is handed back.
		if (!child.isFinishing()) {
			throw new AssertionError(c.getSimpleName() + " did not finish");
		}
		shadowOf(parent).receiveResult(i, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
		settle(300);
	}

	/** A field of an object of the app's, private or not. */
	public static Object field(Object o, String name) throws ReflectiveOperationException {
		// Looks only in the object's own class; a field declared in a superclass throws
		// NoSuchFieldException.
		java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	/** Signs up a member on another device (MEM_0070) and gives its data (userseq, auth_key, ...). */
	public static org.json.JSONObject member(String fbId, String firstName, String gender) {
		try {
			org.json.JSONObject d = new org.json.JSONObject().put("fb_id", fbId).put("first_nm", firstName).put("last_nm", "Test")
					.put("gender", gender).put("birthday", "19920102").put("nat_cd", "kor").put("nationality", "kor")
					.put("hair_cd", "01").put("body_cd", "S").put("job_cd", "01").put("latitude", "37.5665").put("longitude", "126.978")
					.put("imglist", "[{\"prourl\":\"" + backend.apiUrl().replace("/app/api/", "/art/") + fbId + ".png\"}]").put("badgelist", "[{\"badge_cd\":\"01\"},{\"badge_cd\":\"02\"}]").put("mystat", "Hello from " + firstName);
			org.json.JSONObject r = call("member/MEM_0070", d);
			if (!"200".equals(r.optString("result"))) {
				throw new AssertionError("MEM_0070: " + r);
			}
			// fb_id is added so signIn can store it.
			return r.getJSONObject("data").put("fb_id", fbId);
		} catch (org.json.JSONException e) {
			throw new AssertionError(e);
		}
	}

	/** The Facebook stand-in's user of stubs/facebook/user.json under another id, for a test to change. */
	public static org.json.JSONObject facebookUser(String id) throws Exception {
		// The path is relative, so tests must run from the project root.
		return new org.json.JSONObject(new String(java.nio.file.Files.readAllBytes(java.nio.file.Paths.get("stubs/facebook/user.json")),
				java.nio.charset.StandardCharsets.UTF_8)).put("id", id);
	}

	/** The Facebook stand-in signs in as this user from now on. */
	public static void useFacebookUser(org.json.JSONObject u) throws Exception {
		java.io.File f = java.io.File.createTempFile("fbuser", ".json");
		f.deleteOnExit();
		java.nio.file.Files.write(f.toPath(), u.toString().getBytes(java.nio.charset.StandardCharsets.UTF_8));
		System.setProperty("facebook.user", f.getPath());
	}

	/** Stores the member on this device as signed in, as the app does after MEM_0050, with the tutorial read. */
	public static void signIn(org.json.JSONObject m) {
		com.cydetra.flus.util.PreferenceUtil p = com.cydetra.flus.util.PreferenceUtil.instance(RuntimeEnvironment.getApplication());
		p.putUserSeq(m.optString("userseq"));
		p.putAuthKey(m.optString("auth_key"));
		p.putFacebookId(m.optString("fb_id"));
		// Marked read so the app goes past the tutorial.
		p.putIsTutorialRead(true);
	}

	/** Signs the member in and opens the main screen, leaving whatever it opens on its own (its popups) unopened. */
	public static com.cydetra.flus.activity.MainActivity openMain(org.json.JSONObject me) {
		signIn(me);
		com.cydetra.flus.activity.MainActivity main = open(com.cydetra.flus.activity.MainActivity.class, new Intent());
		settle(1500);
		// Drains every activity the main screen starts on its own, waiting up to 300 ms for each,
		// until none comes.
		while (nextIntent(300) != null) {
		}
		return main;
	}

	/** Signs the member in, opens the main screen and presses an item of its menu; gives the screen it opens. */
	public static Activity fromMenu(org.json.JSONObject me, int item) {
		openMain(me).findViewById(item).performClick();
		Activity a = next(2000);
		settle(500);
		return a;
	}

	/** Empties a static field of the app's. */
	public static void clear(Class<?> c, String field) {
		try {
			java.lang.reflect.Field f = c.getDeclaredField(field);
			f.setAccessible(true);
			// The null receiver means only static fields can be emptied.
			f.set(null, null);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	private static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			// Restores the interrupt flag for the caller; the waiting loops still run to their
			// end.
			Thread.currentThread().interrupt();
		}
	}
}
