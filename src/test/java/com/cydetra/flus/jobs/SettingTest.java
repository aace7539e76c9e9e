/*
 * Robolectric tests that drive the app's settings screens against the Host test backend. They
 * cover setting and confirming a four-digit lock and being asked for it on relaunch and on return
 * from the background, logging out, and turning the lock off. They also cover keeping a picked
 * alarm sound, deleting the account with a reason, the help FAQ and terms, and the alarm and
 * distance toggles. Started screens are read back as intents: started() runs the looper and drains
 * the queue, find() picks one by class, and launch() walks IntroActivity to MainActivity.
 * Assertions check what the screens show and what they left in PreferenceUtil or on the backend.
 */
package com.cydetra.flus.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.SoundPool;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.cydetra.flus.IntroActivity;
import com.cydetra.flus.R;
import com.cydetra.flus.activity.HelpActivity;
import com.cydetra.flus.activity.MainActivity;
import com.cydetra.flus.activity.PasswordActivity;
import com.cydetra.flus.activity.SettingActivity;
import com.cydetra.flus.activity.SoundActivity;
import com.cydetra.flus.activity.WhoAreYouActivity;
import com.cydetra.flus.host.Host;
import com.cydetra.flus.util.PreferenceUtil;
import com.facebook.Session;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSoundPool;

/** Issue 18: settings (alarms, distance unit), the lock password, log out, delete account, and help. */
@RunWith(RobolectricTestRunner.class)
public class SettingTest {

	private PreferenceUtil prefs;

	@Before
	public void setUp() {
		Host.up();
		// Session.getActiveSession is static in the Facebook SDK, so a session opened by one test
		// would otherwise still be active in the next.
		Host.clear(Session.class, "activeSession");
		prefs = PreferenceUtil.instance(RuntimeEnvironment.getApplication());
	}

	/**
	 * Signs the member in on the Host side and stores the same Facebook id in the device
	 * preferences, so the app treats the next launch as a returning member.
	 */
	private void member(String fbId) {
		Host.signIn(Host.member(fbId, "Yuna", "F"));
		prefs.putFacebookId(fbId);
		prefs.putAppVersion("1.0");	// as every launch stores it
	}

	/** The screens started while the looper ran for a while (the app may start several at once). */
	private static List<Intent> started(long ms) {
		Host.settle(ms);
		List<Intent> list = new ArrayList<Intent>();
		// getNextStartedActivity removes each intent it returns, so the loop stops once the queue
		// is empty, and a later call sees only intents started after this one; with none started
		// the list is empty.
		for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
			list.add(i);
		}
		return list;
	}

	/**
	 * Matches only explicit intents on the exact class name, skipping any whose component is null,
	 * and returns the first match or null.
	 */
	private static Intent find(List<Intent> list, Class<?> c) {
		for (Intent i : list) {
			if (i.getComponent() != null && c.getName().equals(i.getComponent().getClassName())) {
				return i;
			}
		}
		return null;
	}

	/** Launches the app as a signed-in member and gives the main screen's controller, with the screens it started. */
	private static ActivityController<MainActivity> launch(List<Intent> shown) {
		Robolectric.buildActivity(IntroActivity.class, new Intent()).setup();
		// IntroActivity is expected to hand over to MainActivity within 5 s; MainActivity is then
		// built with that same intent, so it gets whatever extras the intro put in it.
		Intent main = Host.nextIntent(5000);
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class, main).setup();
		// Screens MainActivity starts right after launch, such as the lock screen, are collected
		// here so a test can look for them after launch returns.
		shown.addAll(started(1500));
		return c;
	}

	private static SettingActivity settingsFromMenu(MainActivity main) {
		main.findViewById(R.id.btn_menu_setting).performClick();
		// If the menu click starts no SettingActivity within 100 ms, find gives null and that null
		// is what Host.open receives.
		SettingActivity s = Host.open(SettingActivity.class, find(started(100), SettingActivity.class));
		Host.settle(800);
		return s;
	}

	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		// The 300 ms settle lets work the click posted to the looper run before the caller
		// asserts.
		Host.settle(300);
	}

	private static void type(PasswordActivity p, String pin) {
		// One character per box, in box order; the pin must have at least four characters or
		// substring throws. No confirm click follows, so callers rely on the screen reacting as
		// the boxes are filled.
		int[] ids = { R.id.edit_password_01, R.id.edit_password_02, R.id.edit_password_03, R.id.edit_password_04 };
		for (int i = 0; i < 4; i++) {
			((EditText) p.findViewById(ids[i])).setText(pin.substring(i, i + 1));
		}
	}

	/** The screen's sound pool, whose samples load as on a device: a play before the sample has loaded is lost. */
	private static ShadowSoundPool pool(Activity a) {
		try {
			// sound_pool is read by reflection from the screen, and the recorded plays are cleared
			// so wasResourcePlayed reflects only plays made after this call.
			ShadowSoundPool pool = shadowOf((SoundPool) Host.field(a, "sound_pool"));
			pool.clearPlayed();
			return pool;
		} catch (ReflectiveOperationException e) {
			// Turning the checked reflection exception into an AssertionError fails the test
			// without making every caller declare it.
			throw new AssertionError(e);
		}
	}

	private static String prompt(PasswordActivity p) {
		return ((TextView) p.findViewById(R.id.txt_password_confirm)).getText().toString();
	}

	@Test
	public void passwordLocksTheAppUntilEnteredThenLogOut() {
		member("fb-set-1");
		List<Intent> shown = new ArrayList<Intent>();
		ActivityController<MainActivity> main = launch(shown);
		SettingActivity set = settingsFromMenu(main.get());

		click(set, R.id.tbtn_setting_password);
		// The first PasswordActivity takes the new PIN and the second must confirm it. In the
		// second, a mismatch (1243 against 1234) keeps the screen open with the retry prompt until
		// the matching PIN is typed.
		Host.forResult(set, PasswordActivity.class, p -> type(p, "1234"));
		Host.forResult(set, PasswordActivity.class, p -> {
			type(p, "1243");
			assertEquals(p.getString(R.string.password_re_incorrect), prompt(p));
			assertFalse(p.isFinishing());
			type(p, "1234");
		});
		assertTrue(((ToggleButton) set.findViewById(R.id.tbtn_setting_password)).isChecked());

		// relaunch: the main screen asks for it, a wrong one is refused
		shown.clear();
		main = launch(shown);
		Intent lock = find(shown, PasswordActivity.class);
		assertNotNull(lock);
		PasswordActivity p = Host.open(PasswordActivity.class, lock);
		type(p, "0000");
		assertEquals(p.getString(R.string.password_incorrect), prompt(p));
		assertFalse(p.isFinishing());
		type(p, "1234");
		assertTrue(p.isFinishing());

		// back on the main screen, then away to another app and back: it asks again
		main.pause().resume();
		// A pause and resume alone, as when a dialog covers the screen, must start nothing within
		// 300 ms.
		assertTrue(started(300).isEmpty());
		// A full stop, restart and resume, as when the user leaves for another app and comes back,
		// is what must bring the lock screen back.
		main.pause().stop().restart().start().resume();
		assertNotNull(find(started(300), PasswordActivity.class));

		// log out: back to the start, nothing stored
		set = settingsFromMenu(main.get());
		click(set, R.id.btn_setting_logout);
		// Confirms the log-out question; the test then expects the intro screen, the settings
		// screen finishing, and both the member sequence and the lock flag gone from the
		// preferences.
		Host.press(DialogInterface.BUTTON_POSITIVE);
		assertNotNull(find(started(1500), IntroActivity.class));
		assertTrue(set.isFinishing());
		assertEquals(null, prefs.userSeq());
		assertFalse(prefs.isPassword());
	}

	@Test
	public void removedPasswordNoLongerLocks() {
		member("fb-set-2");
		// The lock is put straight into the preferences, so the settings screen must read its
		// toggle state from them when it opens.
		prefs.putIsPassword(true);
		prefs.putPassword("1234");
		SettingActivity set = Host.open(SettingActivity.class, new Intent());
		ToggleButton toggle = set.findViewById(R.id.tbtn_setting_password);
		assertTrue(toggle.isChecked());
		// One click must turn the lock off with no password screen in between, and clear the flag
		// in the preferences at once.
		click(set, R.id.tbtn_setting_password);
		assertFalse(toggle.isChecked());
		assertFalse(prefs.isPassword());

		List<Intent> shown = new ArrayList<Intent>();
		launch(shown);
		// Null here means no lock screen was started on the relaunch.
		assertEquals(null, find(shown, PasswordActivity.class));
	}

	@Test
	public void pickedSoundIsKept() {
		member("fb-set-3");
		SettingActivity set = Host.open(SettingActivity.class, new Intent());
		Host.settle(800);
		TextView name = set.findViewById(R.id.txt_setting_sound_pick_name);
		assertEquals(set.getString(R.string.setting_pick_sound_ring_tone_01), name.getText().toString());
		// a sound button of the settings plays its sound once it has loaded
		click(set, R.id.tbtn_setting_pick_sound4);
		ShadowSoundPool heard = pool(set);
		heard.notifyResourceLoaded(R.raw.hey, true);
		assertTrue(heard.wasResourcePlayed(R.raw.hey));

		click(set, R.id.lay_pick_sound);
		Host.forResult(set, SoundActivity.class, s -> {
			// Row 03 of the sound list is expected to come back to settings as ring tone 04, and
			// to preview the hi sample.
			s.findViewById(R.id.lay_setting_souund_sound03).performClick();
			ShadowSoundPool preview = pool(s);
			preview.notifyResourceLoaded(R.raw.hi, true);
			assertTrue(preview.wasResourcePlayed(R.raw.hi));
			s.findViewById(R.id.btn_setting_sound_check).performClick();
		});
		assertEquals(set.getString(R.string.setting_pick_sound_ring_tone_04), name.getText().toString());

		// A fresh SettingActivity shows the same name only if the choice was stored rather than
		// kept in the first screen's fields.
		SettingActivity again = Host.open(SettingActivity.class, new Intent());
		Host.settle(800);
		assertEquals(set.getString(R.string.setting_pick_sound_ring_tone_04),
				((TextView) again.findViewById(R.id.txt_setting_sound_pick_name)).getText().toString());
		click(again, R.id.lay_pick_sound);
		SoundActivity sound = Host.open(SoundActivity.class, Host.nextIntent(1000));
		// The stored choice must also be marked in the sound list when it is opened again, by the
		// arrow of row 03.
		assertEquals(View.VISIBLE, sound.findViewById(R.id.img_sound_arrow03).getVisibility());
	}

	@Test
	public void accountIsDeletedWithAReason() throws Exception {
		member("fb-set-4");
		SettingActivity set = Host.open(SettingActivity.class, new Intent());
		Host.settle(800);
		click(set, R.id.btn_setting_delete_account);
		assertEquals(View.VISIBLE, set.findViewById(R.id.lay_delete_account_popup).getVisibility());
		// Picking reason 03 must show that reason's marker and hide reason 01's, so only one
		// reason is shown as chosen at a time.
		click(set, R.id.btn_delete_reason_03);
		assertEquals(View.VISIBLE, set.findViewById(R.id.btn_delete_reason03).getVisibility());
		assertEquals(View.INVISIBLE, set.findViewById(R.id.btn_delete_reason01).getVisibility());
		click(set, R.id.btn_delete_popup_delete);
		assertNotNull(find(started(1500), IntroActivity.class));
		assertEquals(null, prefs.userSeq());
		// Checked on the backend as well as on the device, so a delete that only cleared the
		// preferences would fail here.
		JSONObject r = Host.call("member/MEM_0050", new JSONObject().put("fb_id", "fb-set-4"));
		assertEquals("106", r.getString("result"));
	}

	@Test
	public void helpShowsTheFaqAndTheTerms() {
		member("fb-set-5");
		HelpActivity help = Host.open(HelpActivity.class, new Intent());
		Host.settle(1000);
		ListView list = help.findViewById(R.id.listview_help);
		assertEquals(3, list.getAdapter().getCount());
		// Host.texts(list) is the failure message, so a failed check prints what the list held.
		assertTrue(Host.texts(list), Host.texts(list).contains("[What are wings?]"));

		// the device is turned: the FAQ shows the same entries, once each
		ActivityController<HelpActivity> turned = Robolectric.buildActivity(HelpActivity.class, new Intent()).setup();
		Host.settle(1000);
		turned.recreate();
		Host.settle(1000);
		ListView after = turned.get().findViewById(R.id.listview_help);
		assertEquals(3, after.getAdapter().getCount());
		assertTrue(Host.texts(after), Host.texts(after).contains("[What are wings?]"));

		click(help, R.id.btn_help_agreement);
		WebView page = help.findViewById(R.id.webview_help);
		assertEquals(View.VISIBLE, page.getVisibility());
		// The agreement button must show the web view and load the page whose URL ends in
		// /page/agree.
		assertTrue(shadowOf(page).getLastLoadedUrl().endsWith("/page/agree"));
	}

	/**
	 * Gives the states in the order of the ids, e.g. "on off on on"; trim drops the trailing
	 * space.
	 */
	private static String checked(Activity a, int... ids) {
		String s = "";
		for (int id : ids) {
			s += ((ToggleButton) a.findViewById(id)).isChecked() ? "on " : "off ";
		}
		return s.trim();
	}

	@Test
	public void alarmsAndDistanceUnitAreKeptForTheNextVisit() throws Exception {
		JSONObject me = Host.member("fb-set-6", "Joon", "M"), her = Host.member("fb-set-7", "Mina", "F");
		Host.data("member/MEM_0020", her, "latitude", "37.4", "longitude", "126.978");	// 11.5 miles away
		// Stored here as member() does, since this test signs in through Host.fromMenu instead of
		// member().
		prefs.putAppVersion("1.0");
		Activity set = Host.fromMenu(me, R.id.btn_menu_setting);
		int[] toggles = { R.id.tbtn_setting_alarm_push, R.id.tbtn_setting_alarm_sound, R.id.tbtn_setting_alarm_vibration, R.id.tbtn_distance_miles };
		// All four toggles are expected on for a new member, distance in miles included.
		assertEquals("on on on on", checked(set, toggles));
		click(set, R.id.tbtn_setting_alarm_sound);
		click(set, R.id.tbtn_setting_alarm_push);	// takes vibration with it; MEM_0010 push_yn N
		click(set, R.id.tbtn_distance_miles);

		SettingActivity again = Host.open(SettingActivity.class, new Intent());
		Host.settle(800);
		// The second screen reads all four states back as off, including vibration, which was
		// never clicked.
		assertEquals("off off off off", checked(again, toggles));
		click(again, R.id.tbtn_setting_alarm_push);
		// Turning push back on must reach the backend's settings as push_yn Y.
		assertEquals("Y", Host.data("settings/STS_0010", me).getString("push_yn"));

		Activity who = Host.open(WhoAreYouActivity.class, new Intent().putExtra("tgt_mat_seq", her.getString("userseq")).putExtra("reg_gubun", "F"));
		Host.settle(1500);
		// With miles turned off the distance shows in km: 11.5 miles × 1.609 ≈ 18.5, shown as
		// "18.5 km".
		assertEquals("18.5 km", ((TextView) who.findViewById(R.id.txt_whoareyou_user_local)).getText().toString());
	}
}
