/*
 * Robolectric tests of sign-in and sign-up through Facebook against the Host backend. They cover a
 * new member filling the join form, the tutorial, and the next launch signing in by itself, and
 * the Korean locale having to tick the terms first. They also cover sign-up going on when the
 * Facebook session ends or the profile lacks a birth year or a readable like cover, and a blocked
 * account losing its stored login. Each test starts from setUp and often chooses a Facebook user
 * through facebookUser or facebookUserTellingLess before IntroActivity is built. Screens are
 * followed with next(), which expects an exact class, and started(), which drains started intents.
 * Results are checked on screen, in PreferenceUtil and through backend calls such as PRO_0010.
 */
package com.cydetra.flus.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.cydetra.flus.IntroActivity;
import com.cydetra.flus.LoginActivity;
import com.cydetra.flus.R;
import com.cydetra.flus.activity.JoinActivity;
import com.cydetra.flus.activity.JoinLifeStyleActivity;
import com.cydetra.flus.activity.MainActivity;
import com.cydetra.flus.activity.TutorialActivity;
import com.cydetra.flus.activity.UserAgreeAndPrivacyActivity;
import com.cydetra.flus.activity.UserMessageActivity;
import com.cydetra.flus.host.Host;
import com.cydetra.flus.util.PreferenceUtil;
import com.facebook.Session;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** Issue 10: signing in with Facebook, signing up through the form, the tutorial, and the sign-in result codes. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

	private PreferenceUtil prefs;

	@Before
	public void setUp() {
		Host.up();
		Host.clear(Session.class, "activeSession");
		// Sets report_block to 3 for every test; blockedAccountClearsTheStoredLogin lowers it to 1
		// so the single report it files is enough to block.
		Host.backend.set("report_block", "3");
		// System properties belong to the JVM and outlive a test, so a facebook.user value left by
		// an earlier test is dropped here.
		System.clearProperty("facebook.user");
		prefs = PreferenceUtil.instance(RuntimeEnvironment.getApplication());
	}

	/** The stand-in Facebook user of stubs/facebook/user.json under another id. */
	private static void facebookUser(String id) throws Exception {
		Host.useFacebookUser(Host.facebookUser(id));
	}

	/** The stand-in Facebook user of stubs/facebook/user.json under another id, with a birthday without its year and a first like whose cover photo cannot be read. */
	private static void facebookUserTellingLess(String id) throws Exception {
		// The birthday keeps month and day only, and the first like's cover id is replaced so its
		// cover photo cannot be read.
		JSONObject u = Host.facebookUser(id).put("birthday", "05/14");
		u.getJSONArray("likes").getJSONObject(0).getJSONObject("cover").put("cover_id", "500000000000009");
		Host.useFacebookUser(u);
	}

	@SuppressWarnings("unchecked")
	private static <T extends Activity> T next(Class<T> c, long ms) {
		Activity a = Host.next(ms);
		assertNotNull("no " + c.getSimpleName() + " started", a);
		assertEquals(c, a.getClass());
		return (T) a;
	}

	/** The screens started while the looper ran for a while (the app may start several at once). */
	private static List<String> started(long ms) {
		Host.settle(ms);
		List<String> names = new ArrayList<String>();
		for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
			// Implicit intents have no component, so they are listed by their action instead.
			names.add(i.getComponent() == null ? i.getAction() : i.getComponent().getClassName());
		}
		return names;
	}

	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		Host.settle(100);
	}

	/** Opens a row's dialog and picks one of its items. */
	private static void pick(Activity a, int row, int item) {
		// The row click must open a list dialog; item is the zero-based index of the entry picked
		// in it.
		click(a, row);
		shadowOf((AlertDialog) Host.dialog()).clickOnItem(item);
		Host.settle(100);
	}

	private static void badge(JoinLifeStyleActivity a, int i) {
		// Badges are found by index among the grid's children, so the index follows the grid's
		// order.
		ViewGroup grid = a.findViewById(R.id.grid_join_lifestyle);
		grid.getChildAt(i).findViewById(R.id.btn_join_life_style_badge).performClick();
	}

	@Test
	public void newMemberSignsUpAndTheNextLaunchSignsInByItself() throws Exception {
		Robolectric.buildActivity(IntroActivity.class, new Intent()).setup();
		LoginActivity login = next(LoginActivity.class, 5000);
		click(login, R.id.authButton);
		// The Facebook sign-in and the reading of the profile get up to 10 s before JoinActivity
		// must appear.
		JoinActivity join = next(JoinActivity.class, 10000);
		Host.settle(1000);
		assertEquals("Daniel", ((TextView) join.findViewById(R.id.txt_join_user_name)).getText().toString());
		// Name and birthday come from the chosen Facebook user before any field is touched.
		assertEquals("05/14/1990", ((TextView) join.findViewById(R.id.txtJoinBirthDay)).getText().toString());

		// the form refuses missing fields
		click(join, R.id.btn_join_confirm);
		// Confirming an empty form must show the join_context message, which the positive button
		// then closes.
		assertTrue(Host.screen(join).contains(join.getString(R.string.join_context)));
		Host.press(DialogInterface.BUTTON_POSITIVE);

		// Picked indexes map to stored codes, as the backend check below shows: gender 0 is M,
		// hair style 2 is hair_cd 03, job 2 is job_cd 03 and Engineer, nationality 0 is usa,
		// residence 1 is United States.
		pick(join, R.id.btn_join_select_gender, 0);
		pick(join, R.id.btn_join_hairstyle, 2);
		pick(join, R.id.btn_join_bodytype, 0);
		pick(join, R.id.btn_join_workfor, 2);
		pick(join, R.id.btn_join_select_nationality, 0);
		pick(join, R.id.btn_join_select_residence, 1);
		assertEquals("Engineer", ((TextView) join.findViewById(R.id.txtJoinWork)).getText().toString());
		assertEquals("United States", ((TextView) join.findViewById(R.id.txtJoinResidence)).getText().toString());

		click(join, R.id.btn_join_lifestyle);
		Host.forResult(join, JoinLifeStyleActivity.class, ls -> {
			badge(ls, 0);
			badge(ls, 1);
			ls.findViewById(R.id.btn_join_lifestyle_save).performClick();
			// Two badges are refused with the no-select toast and the screen stays open; a third,
			// index 4, lets it save, which gives the 3 badges checked below.
			assertEquals(ls.getString(R.string.join_lifestyle_no_select), ShadowToast.getTextOfLatestToast());
			assertFalse(ls.isFinishing());
			badge(ls, 4);
			ls.findViewById(R.id.btn_join_lifestyle_save).performClick();
		});
		click(join, R.id.lay_join_user_message);
		Host.forResult(join, UserMessageActivity.class, um -> {
			((EditText) um.findViewById(R.id.edit_user_message)).setText("Jazz by the river");
			um.findViewById(R.id.btn_user_message_ok).performClick();
		});
		assertEquals("Jazz by the river", ((TextView) join.findViewById(R.id.txt_join_user_message)).getText().toString());

		click(join, R.id.btn_join_confirm);
		next(MainActivity.class, 10000);
		List<String> shown = started(1500);
		// The list is the failure message, so a missing tutorial prints which screens did start.
		assertTrue(shown.toString(), shown.contains(TutorialActivity.class.getName()));
		// The tutorial is opened with a new intent rather than the started one; only its close
		// button is tested.
		TutorialActivity tutorial = Host.open(TutorialActivity.class, new Intent());
		click(tutorial, R.id.btn_tutorial_close);
		assertTrue(tutorial.isFinishing());

		String seq = prefs.userSeq();
		// The profile is read with the member sequence and auth key the sign-up left in the
		// preferences, so it also shows those were stored.
		JSONObject me = Host.call("profile/PRO_0010", new JSONObject().put("userseq", seq).put("auth_key", prefs.authKey())).getJSONObject("data");
		assertEquals("Daniel", me.getString("nick_nm"));
		assertEquals("M", me.getString("gender"));
		assertEquals("03", me.getString("job_cd"));
		assertEquals("03", me.getString("hair_cd"));
		assertEquals("usa", me.getString("nat_cd"));
		assertEquals("Jazz by the river", me.getString("mystat"));
		assertEquals(3, new org.json.JSONArray(me.getString("badgelist")).length());

		// the next launch signs in by itself, without the tutorial
		started(500);
		Robolectric.buildActivity(IntroActivity.class, new Intent()).setup();
		// Expected straight after the intro, with no LoginActivity between.
		next(MainActivity.class, 5000);
		assertFalse(started(1500).contains(TutorialActivity.class.getName()));
		// The relaunch keeps the same member sequence rather than signing up again.
		assertEquals(seq, prefs.userSeq());

		// MEM_0080 and MEM_0090 sent the friends and likes
		JSONObject sync = Host.call("member/MEM_0050", new JSONObject().put("fb_id", "100000000000001")).getJSONObject("data");
		assertEquals("Y", sync.getString("friendsync"));
		assertEquals("Y", sync.getString("likesync"));
	}

	@Test
	@Config(qualifiers = "ko-rKR")
	public void koreaMustTickTheTermsFirst() throws Exception {
		// With the ko-rKR qualifier the device locale is Korean in Korea, and the login screen is
		// expected to store kor as nationality and hide the standard Facebook button.
		facebookUser("fb-korea");
		Robolectric.buildActivity(IntroActivity.class, new Intent()).setup();
		LoginActivity login = next(LoginActivity.class, 5000);
		assertEquals("kor", prefs.natCd());
		assertEquals(View.GONE, login.findViewById(R.id.authButton).getVisibility());

		click(login, R.id.btn_facebook_kor);
		assertEquals("이용약관에 동의해주세요.", ShadowToast.getTextOfLatestToast());
		Host.settle(500);
		// After 500 ms the session is still not open, so the blocked button did not start a
		// Facebook login.
		assertFalse(Session.getActiveSession().getState().isOpened());

		click(login, R.id.txt_login_agreement);
		UserAgreeAndPrivacyActivity terms = next(UserAgreeAndPrivacyActivity.class, 1000);
		WebView page = terms.findViewById(R.id.webView_user_agree_privacy);
		// Host.await polls until the web view has loaded a URL or 5 s pass.
		assertNotNull(Host.await(() -> shadowOf(page).getLastLoadedUrl(), 5000));
		assertTrue(shadowOf(page).getLastLoadedUrl().endsWith("/page/terms"));

		click(login, R.id.chb_login_user_agree);
		click(login, R.id.btn_facebook_kor);
		JoinActivity join = next(JoinActivity.class, 10000);
		// The nationality row is hidden in the join form, since the nationality is already known
		// from the locale.
		assertEquals(View.GONE, join.findViewById(R.id.lay_nationality).getVisibility());
	}

	@Test
	public void signUpGoesOnWhenFacebookTellsLess() throws Exception {
		// the Facebook session ends while the sign-up reads the albums, friends and likes
		facebookUser("fb-ended");
		Robolectric.buildActivity(IntroActivity.class, new Intent()).setup();
		LoginActivity login = next(LoginActivity.class, 5000);
		login.findViewById(R.id.authButton).performClick();
		// Runs one looper task at a time, up to 100, and stops as soon as the Facebook id is
		// stored, so the session can be closed at that point, before the later Facebook reads run.
		for (int i = 0; i < 100 && !"fb-ended".equals(prefs.facebookId()); i++) {
			shadowOf(Looper.getMainLooper()).runOneTask();
		}
		assertEquals("fb-ended", prefs.facebookId());
		Session.getActiveSession().closeAndClearTokenInformation();
		JoinActivity join = next(JoinActivity.class, 10000);
		// The friends the closed session could not give arrive as an empty JSON array rather than
		// stopping the sign-up.
		assertEquals("[]", join.getIntent().getStringExtra("friendJsonArray"));

		// no birth year, and a like whose cover photo cannot be read
		Host.clear(Session.class, "activeSession");
		facebookUserTellingLess("fb-less");
		Robolectric.buildActivity(IntroActivity.class, new Intent()).setup();
		login = next(LoginActivity.class, 5000);
		click(login, R.id.authButton);
		join = next(JoinActivity.class, 10000);
		Host.settle(1000);
		JSONArray likes = new JSONArray(join.getIntent().getStringExtra("userLikeJsonArray"));
		// Both likes must reach the join form, the one whose cover cannot be read included.
		assertEquals(2, likes.length());
		// With no birth year the birthday field is left empty for the member to fill.
		assertEquals("", ((TextView) join.findViewById(R.id.txtJoinBirthDay)).getText().toString());

		click(join, R.id.btn_join_birthday);
		((DatePickerDialog) Host.dialog()).updateDate(1990, 4, 14);
		Host.press(DialogInterface.BUTTON_POSITIVE);
		assertEquals("05/14/1990", ((TextView) join.findViewById(R.id.txtJoinBirthDay)).getText().toString());
		pick(join, R.id.btn_join_select_gender, 0);
		// a hair style from the men's second row
		join.findViewById(R.id.btn_hairstyle_05_m).performClick();
		pick(join, R.id.btn_join_bodytype, 0);
		pick(join, R.id.btn_join_workfor, 2);
		pick(join, R.id.btn_join_select_nationality, 0);
		pick(join, R.id.btn_join_select_residence, 1);
		click(join, R.id.btn_join_lifestyle);
		Host.forResult(join, JoinLifeStyleActivity.class, ls -> {
			badge(ls, 0);
			badge(ls, 1);
			badge(ls, 4);
			ls.findViewById(R.id.btn_join_lifestyle_save).performClick();
		});
		click(join, R.id.btn_join_confirm);
		next(MainActivity.class, 10000);
		JSONObject me = Host.call("profile/PRO_0010", new JSONObject().put("userseq", prefs.userSeq()).put("auth_key", prefs.authKey())).getJSONObject("data");
		// The button of the men's second row gives hair_cd 05, unlike the list pick in the first
		// test, which gave 03.
		assertEquals("05", me.getString("hair_cd"));
		// A second member is needed because TAR_0040 reads the profile as another member sees it;
		// both likes must be there.
		JSONObject viewer = Host.member("fb-less-viewer", "Ara", "F");
		assertEquals(2, Host.data("target/TAR_0040", viewer, "tgt_mat_seq", prefs.userSeq()).getJSONArray("likelist").length());
	}

	@Test
	public void blockedAccountClearsTheStoredLogin() throws Exception {
		facebookUser("fb-blocked");
		JSONObject blocked = Host.member("fb-blocked", "Bo", "M");
		JSONObject reporter = Host.member("fb-reporter", "Ann", "F");
		Host.backend.set("report_block", "1");
		// One report from another member, which with report_block at 1 is meant to block the
		// account.
		Host.call("match/MAT_0090", new JSONObject().put("userseq", reporter.getString("userseq"))
				.put("auth_key", reporter.getString("auth_key")).put("tgt_mat_seq", blocked.getString("userseq")));
		// The blocked member's login is stored first, so the test can see that the sign-in clears
		// it.
		Host.signIn(blocked);

		LoginActivity login = Host.open(LoginActivity.class, new Intent());
		click(login, R.id.authButton);
		// Instead of the main screen, the login screen must send the app back to the intro and
		// finish.
		Intent i = Host.nextIntent(5000);
		assertEquals(IntroActivity.class.getName(), i.getComponent().getClassName());
		assertTrue(login.isFinishing());
		assertNotEquals(blocked.getString("userseq"), prefs.userSeq());
		// The stored Facebook id may be removed or left empty; either passes.
		assertTrue(prefs.facebookId() == null || prefs.facebookId().isEmpty());
		assertFalse(Session.getActiveSession().getState().isOpened());
	}
}
