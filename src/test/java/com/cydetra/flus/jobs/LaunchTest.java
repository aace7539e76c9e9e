/*
 * Drives the launch screen under Robolectric against the in-process Host backend and checks which
 * screen each launch path starts next and what it saves. setUp resets Host and clears any cached
 * Facebook session. It sets the backend's version to 1.0 with version type 0 and fetches the
 * preferences that each test reads back. launch builds and fully sets up an IntroActivity. next
 * turns the following started intent into a plain string for assertions. The tests cover first
 * launch, a stored sign-in with the Facebook sync, each version type, a failed version check and
 * disabled location.
 */
package com.cydetra.flus.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;

import com.cydetra.flus.IntroActivity;
import com.cydetra.flus.LoginActivity;
import com.cydetra.flus.activity.MainActivity;
import com.cydetra.flus.data.Protocol;
import com.cydetra.flus.host.Host;
import com.cydetra.flus.util.PreferenceUtil;
import com.facebook.Session;

import java.net.InetAddress;
import java.net.ServerSocket;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Issue 9: the launcher's device, location and version check, and where it goes on. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

	/**
	 * Preference store of the test application, read after each launch to see what the launcher
	 * saved.
	 */
	private PreferenceUtil prefs;

	@Before
	public void setUp() {
		Host.up();
		// Clears Session's static activeSession so each test starts without an open session, and
		// later steps can reopen one for a changed user.
		Host.clear(Session.class, "activeSession");
		// Version 1.0 with type 0 matches the version the first test expects to be stored, so no
		// update dialog appears unless a test changes these.
		Host.backend.set("version", "1.0");
		Host.backend.set("vertype", "0");
		// Drops any Facebook user an earlier test chose through this system property.
		System.clearProperty("facebook.user");
		prefs = PreferenceUtil.instance(RuntimeEnvironment.getApplication());
	}

	private static IntroActivity launch(Intent i) {
		// setup() runs create, start and resume, so the launcher's checks begin before this
		// returns.
		return Robolectric.buildActivity(IntroActivity.class, i).setup().get();
	}

	private static String next() {
		Intent i = Host.nextIntent(8000);
		// Null when nothing was started. An explicit intent becomes its target class name, and an
		// implicit one becomes its action, a space, then its data, as the market check in
		// eachVersionType compares.
		return i == null ? null : i.getComponent() != null ? i.getComponent().getClassName() : i.getAction() + " " + i.getData();
	}

	@Test
	public void firstLaunchStoresTheDeviceAndGoesToSignIn() {
		IntroActivity intro = launch(new Intent());
		assertEquals(LoginActivity.class.getName(), next());
		assertTrue(intro.isFinishing());
		assertEquals("1.0", prefs.appVersion());
		assertEquals("A", prefs.osType());
		assertEquals("usa", prefs.natCd());
		assertEquals("37.5665", prefs.locationLat());
		assertEquals("126.978", prefs.locationLong());
	}

	@Test
	public void storedMemberSignsInAndPushExtrasAreKept() throws Exception {
		JSONObject m = Host.member("fb-launch-1", "Mina", "F");
		Host.signIn(m);
		prefs.putFacebookId("fb-launch-1");
		// a member whose friends and likes were never sent has them read again from the open Facebook session
		Session.openActiveSessionForRead(RuntimeEnvironment.getApplication(), null);
		// The push extras must outlive the sign-in and be saved to preferences for the main
		// screen.
		launch(new Intent().putExtra("isPush", true).putExtra("type", "N").putExtra("otherseq", "2"));
		assertEquals(MainActivity.class.getName(), next());
		JSONObject sync = Host.call("member/MEM_0050", new JSONObject().put("fb_id", "fb-launch-1")).getJSONObject("data");
		assertEquals("Y", sync.getString("friendsync"));
		assertEquals("Y", sync.getString("likesync"));
		assertEquals(m.getString("userseq"), prefs.userSeq());
		// The stored auth key differs from the one the member was created with, so signing in at
		// launch issued a new key.
		assertNotEquals(m.getString("auth_key"), prefs.authKey());
		assertTrue(prefs.isMovePush());
		assertEquals("N", prefs.pushType());
		assertEquals("2", prefs.pushOtherSeq());

		// a like whose cover photo cannot be read is still sent, without its picture
		JSONObject m2 = Host.member("fb-launch-2", "Yuna", "F");
		Host.signIn(m2);
		JSONObject u = Host.facebookUser("fb-launch-2");
		u.getJSONArray("likes").getJSONObject(0).getJSONObject("cover").put("cover_id", "500000000000009");
		Host.useFacebookUser(u);
		// The session is cleared and reopened so the altered user set by useFacebookUser is the
		// one read.
		Host.clear(Session.class, "activeSession");
		Session.openActiveSessionForRead(RuntimeEnvironment.getApplication(), null);
		launch(new Intent());
		assertEquals(MainActivity.class.getName(), next());
		assertEquals("Y", Host.call("member/MEM_0050", new JSONObject().put("fb_id", "fb-launch-2")).getJSONObject("data").getString("likesync"));
		JSONObject viewer = Host.member("fb-launch-viewer", "Ara", "M");
		// A third member reading her likes gets 2 entries, so the like whose cover failed was
		// still stored.
		assertEquals(2, Host.data("target/TAR_0040", viewer, "tgt_mat_seq", m2.getString("userseq")).getJSONArray("likelist").length());

		// a member whose Facebook session has ended goes on to the main screen without the sync
		Host.signIn(Host.member("fb-launch-3", "Jiwoo", "F"));
		// With the token cleared the launcher skips the sync and still reaches the main screen.
		Session.getActiveSession().closeAndClearTokenInformation();
		launch(new Intent());
		assertEquals(MainActivity.class.getName(), next());

		// a stored login the backend does not know (106) is dropped and sign-in is asked
		prefs.putFacebookId("fb-nobody");
		launch(new Intent());
		assertEquals(LoginActivity.class.getName(), next());
		// A dropped userSeq may read as null or empty, and both count as cleared.
		assertEquals("", prefs.userSeq() == null ? "" : prefs.userSeq());
	}

	@Test
	public void eachVersionType() {
		// The backend reports 2.0 against the app's 1.0, yet types 0 and 1 go straight to sign-in
		// without any dialog.
		Host.backend.set("version", "2.0");
		for (String t : new String[] { "0", "1" }) {
			Host.backend.set("vertype", t);
			launch(new Intent());
			assertEquals(LoginActivity.class.getName(), next());
		}

		// 2: the update is offered, "later" goes on
		Host.backend.set("vertype", "2");
		launch(new Intent());
		assertNotNull(Host.await(Host::dialog, 5000));
		Host.press(DialogInterface.BUTTON_POSITIVE);
		assertEquals("android.intent.action.VIEW market://details?id=com.cydetra.flus", next());
		launch(new Intent());
		assertNotNull(Host.await(Host::dialog, 5000));
		Host.press(DialogInterface.BUTTON_NEGATIVE);
		assertEquals(LoginActivity.class.getName(), next());

		// 3: the update is forced, cancel closes the app
		Host.backend.set("vertype", "3");
		IntroActivity intro = launch(new Intent());
		assertNotNull(Host.await(Host::dialog, 5000));
		Host.press(DialogInterface.BUTTON_NEGATIVE);
		assertTrue(intro.isFinishing());
		// After a forced update is cancelled, no screen is started within 1.5 s.
		assertNull(Host.nextIntent(1500));
	}

	@Test
	public void failedVersionCheckClosesWithTheMessage() throws Exception {
		// Nothing normally listens on loopback port 1, so the version request fails to connect.
		System.setProperty("flus.api", "http://127.0.0.1:1/app/api/");
		// Dropping Protocol's cached instance lets the next launch use the new flus.api property.
		Host.clear(Protocol.class, "instance");
		IntroActivity intro = launch(new Intent());
		Host.await(intro::isFinishing, 5000);
		assertTrue(intro.isFinishing());
		assertEquals("NETWORK ERROR", ShadowToast.getTextOfLatestToast());
		assertNull(Host.nextIntent(1500));

		// an https server is asked as well
		try (ServerSocket tls = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			// If the app never connects, accept throws after 5 s and fails the test.
			tls.setSoTimeout(5000);
			System.setProperty("flus.api", "https://127.0.0.1:" + tls.getLocalPort() + "/app/api/");
			Host.clear(Protocol.class, "instance");
			launch(new Intent());
			// Only the TCP connect is checked, and closing at once ends the TLS handshake before
			// any request.
			tls.accept().close();
		}
	}

	@Test
	public void withoutLocationEitherButtonGoesOn() {
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		// With both the GPS and the network provider off, the launcher shows its location dialog.
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);

		launch(new Intent());
		assertNotNull(Host.dialog());
		Host.press(DialogInterface.BUTTON_NEGATIVE);
		assertEquals(LoginActivity.class.getName(), next());
		// Going on without location leaves the latitude unset.
		assertTrue(prefs.locationLat() == null || prefs.locationLat().isEmpty());

		// the settings button waits for the user to turn location on, then stores it
		IntroActivity intro = launch(new Intent());
		Host.press(DialogInterface.BUTTON_POSITIVE);
		Intent settings = Host.nextIntent(1000);
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.getAction());
		// A fix is supplied before the settings result returns, so the launcher finds location on
		// when it checks again.
		Host.location(35.1796, 129.0756);
		// The launcher goes on even though the result is CANCELED.
		shadowOf(intro).receiveResult(settings, Activity.RESULT_CANCELED, null);
		assertEquals(LoginActivity.class.getName(), Host.nextIntent(9000).getComponent().getClassName());
		assertEquals("35.1796", prefs.locationLat());
	}
}
