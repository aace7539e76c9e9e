/*
 * Exercises the main screen's match cards and sliding menu against the in-process Host backend.
 * Every test gets a fresh backend and its own members. openMain signs one member in, sets up
 * MainActivity, waits for replies and drains the intents started meanwhile, so later checks see
 * only what they trigger. card returns a member's second info text only while the user info layout
 * is visible, which is how tests tell an empty or non-member card apart. click and choose press a
 * view or a dialog list item and then let Host settle so backend replies reach the screen. Direct
 * backend calls act for other members' devices.
 */
package com.cydetra.flus.jobs;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.cydetra.flus.R;
import com.cydetra.flus.activity.*;
import com.cydetra.flus.host.Host;
import com.cydetra.flus.util.CDialog;
import com.cydetra.flus.util.PreferenceUtil;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Issue 11: match cards on the main screen and the sliding menu. */
@RunWith(RobolectricTestRunner.class)
public class MatchTest {

	/**
	 * Screen under test, replaced by openMain and by recreate in the nearby test.
	 */
	private MainActivity main;
	/**
	 * Kept so a test can destroy or recreate the screen it opened.
	 */
	private ActivityController<MainActivity> controller;

	@Before
	public void setUp() {
		Host.clear(Host.class, "backend");	// a backend of its own for each test, so members of one test are no candidates in another
		Host.up();
		// Drops a LookingForActivity left in the static field by an earlier test.
		Host.clear(LookingForActivity.class, "instance");
	}

	/** Opens the main screen as the member, lets the first replies come in and takes the main popup off the queue. */
	private MainActivity openMain(JSONObject me) {
		Host.signIn(me);
		controller = Robolectric.buildActivity(MainActivity.class, new Intent()).setup();
		main = controller.get();
		Host.settle(1500);
		// Each pass waits up to 300 ms, and the loop ends once no further intent was started.
		while (Host.nextIntent(300) != null) {
		}
		return main;
	}

	private String card() {
		// Null while the user info layout is hidden or gone, as for a non-member friend, no
		// candidates or a photo that failed.
		return main.findViewById(R.id.lay_main_user_info).getVisibility() == View.VISIBLE
				? ((android.widget.TextView) main.findViewById(R.id.txt_main_info_02)).getText().toString() : null;
	}

	private String text(int id) {
		return ((android.widget.TextView) main.findViewById(id)).getText().toString();
	}

	private void click(int id) {
		main.findViewById(id).performClick();
		Host.settle(1500);
	}

	private static void choose(int item) {
		AlertDialog d = (AlertDialog) Host.dialog();
		// Clicks the list entry at this position, passing the position as its id as well.
		d.getListView().performItemClick(null, item, item);
		Host.settle(1000);
	}

	@Test
	public void helloBackMakesAMatch() throws Exception {
		JSONObject she = Host.member("fb-mina", "Mina", "F");
		JSONObject me = Host.member("fb-joon", "Joon", "M");
		// she, on her own device, sees his card and says Hello
		assertTrue(Host.call("match/MAT_0020", Host.as(she)).toString().contains("\"nick_nm\":\"Joon\""));
		assertEquals("200", Host.hello(she, me).getString("result"));
		// he sees her card and says Hello back
		openMain(me);
		assertEquals("Mina", card());
		click(R.id.btn_main_wassup);
		// Host.next yields the activity started by the Hello, here the match success screen.
		Activity success = Host.next(3000);
		assertTrue(success instanceof MatchSuccessActivity);
		assertEquals(she.getString("userseq"), success.getIntent().getStringExtra("otherSeq"));
		// both are friends now: she may open the chat with him too
		assertEquals("200", Host.call("chat/CHA_0020", Host.as(she).put("touserseq", me.getString("userseq"))).getString("result"));
		success.findViewById(R.id.btn_send_message).performClick();
		assertEquals(com.cydetra.flus.chat.activity.ChatRoomActivity.class.getName(), Host.nextIntent(3000).getComponent().getClassName());
	}

	@Test
	public void noCandidatesWaitsForTheNextMatches() throws Exception {
		JSONObject me = Host.member("fb-joon", "Joon", "M");
		// a screen closed while it waits fetches nothing when the wait is over
		MainActivity closed = openMain(me);
		// With no other member, the wait timer shows at once.
		assertEquals(View.VISIBLE, closed.findViewById(R.id.lay_no_match_timer).getVisibility());
		// This screen is destroyed while its wait is still running.
		controller.pause().stop().destroy();
		openMain(me);
		assertNull(card());
		assertEquals(View.VISIBLE, main.findViewById(R.id.lay_no_match).getVisibility());
		assertEquals(View.VISIBLE, main.findViewById(R.id.lay_no_match_timer).getVisibility());
		assertFalse(main.findViewById(R.id.btn_main_wassup).isEnabled());
		// someone joins; when the wait is over the list is fetched again
		Host.member("fb-mina", "Mina", "F");
		// Advances the main looper by 3601 s, one second past an hour, so the pending waits of
		// both screens run out.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3601));
		Host.settle(1500);
		assertEquals("Mina", card());
		assertEquals(View.INVISIBLE, main.findViewById(R.id.lay_no_match_timer).getVisibility());
		// The destroyed screen's card stays hidden, so its expired wait fetched nothing.
		assertNotEquals(View.VISIBLE, closed.findViewById(R.id.lay_main_user_info).getVisibility());
	}

	@Test
	public void friendWhoIsNoMemberShowsNoDetailsAndUndoGoesOnPastAPhotoThatFails() throws Exception {
		// The art path sits beside the API path on the same server, so this URL points at a file
		// the backend does not serve.
		String art = Host.backend.apiUrl().replace("/app/api/", "/art/");
		Host.call("member/MEM_0070", new JSONObject().put("fb_id", "fb-mina").put("first_nm", "Mina").put("gender", "F").put("birthday", "19920102")
				.put("nat_cd", "kor").put("nationality", "kor").put("job_cd", "01").put("latitude", "37.5665").put("longitude", "126.978")
				.put("imglist", "[{\"prourl\":\"" + art + "gone.jpg\"}]"));	// a photo that cannot be loaded
		JSONObject me = Host.member("fb-joon", "Joon", "M");
		// Uploads a friend list holding one id that no member uses, which adds a second card after
		// hers.
		Host.call("member/MEM_0080", Host.as(me).put("friendlist", "[{\"fb_id\":\"fb-hana\"}]"));
		openMain(me);
		assertEquals("Mina", card());
		// Hana is no member: her card shows none of Mina's details
		click(R.id.btn_main_next);
		assertNull(card());
		click(R.id.btn_main_undo);
		assertEquals("Mina", card());
		// Mina's photo fails again; Next still works
		click(R.id.btn_main_next);
		assertNull(card());
		// Passing her card again leaves undo available.
		assertEquals(View.VISIBLE, main.findViewById(R.id.btn_main_undo).getVisibility());
	}

	@Test
	public void undoBringsBackTheCardPassed() throws Exception {
		JSONObject mina = Host.member("fb-mina", "Mina", "F");
		Host.member("fb-sora", "Sora", "F");
		Host.member("fb-yuna", "Yuna", "F");
		JSONObject me = Host.member("fb-joon", "Joon", "M");
		openMain(me);
		assertEquals("Mina", card());
		// Undo is hidden while no card has been passed yet.
		assertEquals(View.INVISIBLE, main.findViewById(R.id.btn_main_undo).getVisibility());
		click(R.id.btn_main_next);
		assertEquals("Sora", card());
		click(R.id.btn_main_undo);
		assertEquals("Mina", card());
		// the Hello now given replaces the Next: her Hello back is a match
		click(R.id.btn_main_wassup);
		assertEquals("Sora", card());
		// The result differs from the 200 of a one-sided Hello, showing that undo swapped his Next
		// for a Hello.
		assertEquals("201", Host.hello(mina, me).getString("result"));
	}

	@Test
	public void paidSearchesSpendWingsOnlyWhenEnoughRemain() throws Exception {
		Host.member("fb-mina", "Mina", "F");
		JSONObject me = Host.member("fb-joon", "Joon", "M");
		openMain(me);
		click(R.id.btn_main_menu);
		// A new member starts with 20 wings.
		assertEquals("20", text(R.id.txt_menu_item_num));
		// unique: criteria, then 10 of the 20 wings
		click(R.id.btn_main_unique);
		Intent look = Host.nextIntent(3000);
		// The criteria screen is opened from the intent the main screen started.
		LookingForActivity lf = Host.open(LookingForActivity.class, look);
		Host.settle(1500);
		lf.findViewById(R.id.btn_lookingfor_workfor).performClick();
		// Picks the second entry of the work list as the search criterion.
		choose(1);
		// the server fails the check once: its message shows and the screen is not left blocked
		JSONObject data = (JSONObject) Host.field(Host.backend, "data");
		Object ages = data.remove("age_codes");
		lf.findViewById(R.id.btn_lookingfor_find).performClick();
		Host.settle(1500);
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Server error"));
		// Neither an error nor the loading dialog is left showing.
		assertNull(CDialog.getCDialog());
		data.put("age_codes", ages);
		lf.findViewById(R.id.btn_lookingfor_find).performClick();
		Host.settle(1500);
		// Confirms spending the wings for the search.
		Host.press(DialogInterface.BUTTON_POSITIVE);
		Host.settle(1500);
		assertTrue(lf.isFinishing());
		// The criteria screen's result is handed back to the main screen by hand, using its result
		// code and intent.
		shadowOf(main).receiveResult(look, shadowOf(lf).getResultCode(), shadowOf(lf).getResultIntent());
		Host.settle(1500);
		assertEquals("Mina", card());
		assertTrue(main.findViewById(R.id.btn_main_unique).isSelected());
		// 20 − 10 = 10, the same on the server and in the menu.
		assertEquals("10", Host.call("item/ITM_0010", Host.as(me)).getJSONObject("data").getString("itemcnt"));
		assertEquals("10", text(R.id.txt_menu_item_num));
		// stylish top 20% costs 15: the item screen is offered and nothing is spent
		click(R.id.btn_main_stylish);
		// Third entry, the top 20% search, which costs 15 while only 10 wings remain.
		choose(2);
		Host.press(DialogInterface.BUTTON_POSITIVE);
		// The second confirmation leads to the item screen rather than to spending.
		Host.press(DialogInterface.BUTTON_POSITIVE);
		assertEquals(ItemActivity.class.getName(), Host.nextIntent(1000).getComponent().getClassName());
		assertEquals("10", Host.call("item/ITM_0010", Host.as(me)).getJSONObject("data").getString("itemcnt"));
	}

	@Test
	public void menuShowsTheMemberAndOpensEachEntry() throws Exception {
		JSONObject she = Host.member("fb-mina", "Mina", "F");
		JSONObject me = Host.member("fb-joon", "Joon", "M");
		Host.hello(Host.member("fb-sora", "Sora", "F"), me);
		Host.hello(she, me);
		// she also spends wings to tell him: he is asked on opening whether to see who selected him
		String ticket = Host.call("item/ITM_0050", Host.as(she).put("itemcd", "MA")).getJSONObject("data").getString("itemseq");
		Host.call("match/MAT_0080", Host.as(she).put("tgt_mat_seq", me.getString("userseq")).put("itemseq", ticket));
		openMain(me);
		AlertDialog ask = null;
		for (android.app.Dialog d : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
			// Keeps the last showing AlertDialog, so the loading dialog shown after it is skipped.
			ask = d.isShowing() && d instanceof AlertDialog ? (AlertDialog) d : ask;	// the loading dialog came after it
		}
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals(SelectedActivity.class.getName(), Host.nextIntent(1000).getComponent().getClassName());
		click(R.id.btn_main_menu);
		assertTrue(com.cydetra.flus.slidemenu.SlidingMenuBuilderBase.getInstance().isSlideMenu());
		// Joins name, wing count, selected count and notice count, separated by spaces.
		assertEquals("Joon 20 1 3", text(R.id.txt_menu_user_name) + " " + text(R.id.txt_menu_item_num) + " " + text(R.id.txt_menu_selected_cnt) + " " + text(R.id.txt_menu_notic_cnt));
		// ids and screens are paired by index, 13 entries each, and both menu images open a screen
		// as well.
		int[] ids = { R.id.btn_menu_s_setting, R.id.img_menu_user_profile, R.id.img_menu_wing, R.id.btn_menu_chatting, R.id.btn_menu_selected,
				R.id.btn_menu_select, R.id.btn_menu_whos_hot, R.id.btn_menu_notice, R.id.btn_menu_alert, R.id.btn_menu_item, R.id.btn_menu_help,
				R.id.btn_menu_share, R.id.btn_menu_setting };
		Class<?>[] screens = { ProfileSettingActivity.class, ProfileSettingActivity.class, ItemActivity.class, FriendsActivity.class, SelectedActivity.class,
				SelectActivity.class, WhosHotActivity.class, NoticeActivity.class, AlertActivity.class, ItemActivity.class, HelpActivity.class,
				ShareActivity.class, SettingActivity.class };
		for (int i = 0; i < ids.length; i++) {
			main.findViewById(ids[i]).performClick();
			assertEquals(screens[i].getName(), Host.nextIntent(500).getComponent().getClassName());
		}
		click(R.id.btn_menu_matching);
		// The matching entry closes the sliding menu.
		assertFalse(com.cydetra.flus.slidemenu.SlidingMenuBuilderBase.getInstance().isSlideMenu());
	}

	@Test
	public void lockedAppAsksForThePasswordFirst() throws Exception {
		Host.signIn(Host.member("fb-joon", "Joon", "M"));
		// With the password flag set, the main screen first starts the password screen.
		PreferenceUtil.instance(RuntimeEnvironment.getApplication()).putIsPassword(true);
		Host.open(MainActivity.class, new Intent());
		Intent i, first = null;
		while ((i = Host.nextIntent(1000)) != null) {
			first = i;	// the host hands the started screens back last first
		}
		assertEquals(PasswordActivity.class.getName(), first.getComponent().getClassName());
		// Extra mode must be 2 on that password screen.
		assertEquals(2, first.getIntExtra("mode", 0));
	}

	@Test
	public void passingTheLastCardOfABatchShowsTheNextBatch() throws Exception {
		// Eleven candidates: passing the ten cards of the first batch must bring the eleventh.
		for (int i = 1; i <= 11; i++) {
			Host.member("fb-" + i, "Member" + i, "F");
		}
		openMain(Host.member("fb-joon", "Joon", "M"));
		for (int i = 1; i <= 10; i++) {
			assertEquals("Member" + i, card());
			main.findViewById(R.id.btn_main_next).performClick();
			// A short settle after each pass gives the card time to change.
			Host.settle(800);
		}
		Host.settle(1000);
		assertEquals("Member11", card());
		// Next stays enabled on the first card of the new batch.
		assertTrue(main.findViewById(R.id.btn_main_next).isEnabled());
	}

	@Test
	public void nearbyTabShowsTheNearestFirstAndFriendsTabResumes() throws Exception {
		Host.member("fb-mina", "Mina", "F");
		JSONObject sora = Host.member("fb-sora", "Sora", "F");
		Host.call("member/MEM_0020", Host.as(sora).put("latitude", "37.5666").put("longitude", "126.9781"));
		JSONObject me = Host.member("fb-joon", "Joon", "M");
		// Both are placed at the same point, so she is his nearest candidate.
		Host.call("member/MEM_0020", Host.as(me).put("latitude", "37.5666").put("longitude", "126.9781"));
		openMain(me);
		assertEquals("Mina", card());
		click(R.id.btn_main_location);
		assertEquals("Sora", card());
		// turned: still the nearby tab, and her profile is opened as from it
		main = controller.recreate().get();
		Host.settle(1500);
		assertEquals("Sora", card());
		assertTrue(main.findViewById(R.id.btn_main_location).isSelected());
		assertFalse(main.findViewById(R.id.btn_main_facebook).isSelected());
		main.findViewById(R.id.btn_main_whoareyou).performClick();
		assertEquals("L", Host.nextIntent(1000).getStringExtra("reg_gubun"));
		click(R.id.btn_main_facebook);
		assertEquals("Mina", card());
	}

	@Test
	public void helloNeedsAProfilePhoto() throws Exception {
		JSONObject mina = Host.member("fb-mina", "Mina", "F");
		JSONObject me = Host.member("fb-joon", "Joon", "M");
		// An empty photo list leaves him with no profile photo.
		Host.call("profile/PRO_0050", Host.as(me).put("imglist", "[]"));
		openMain(me);
		click(R.id.btn_main_wassup);
		// The card stays, since no Hello was sent.
		assertEquals("Mina", card());
		Host.press(DialogInterface.BUTTON_POSITIVE);
		assertEquals(ProfileSettingActivity.class.getName(), Host.nextIntent(1000).getComponent().getClassName());
		// no Hello reached her
		assertEquals(0, Host.call("alert/ALT_0050", Host.as(mina)).getJSONObject("data").getJSONArray("selectedlist").length());
	}

	@Test
	public void mainPopupCanBeHiddenForTheDay() throws Exception {
		JSONObject me = Host.member("fb-joon", "Joon", "M");
		Host.signIn(me);
		Host.open(MainActivity.class, new Intent());
		Activity popup = Host.next(3000);
		assertTrue(popup instanceof SmallPopupActivity);
		// The welcome page is the popup first shown for a new member.
		assertTrue(popup.getIntent().getStringExtra("popurl").endsWith("/page/welcome"));
		popup.findViewById(R.id.btn_small_popup_one_day).performClick();
		assertTrue(popup.isFinishing());
		Host.open(MainActivity.class, new Intent());
		Host.settle(1500);
		Intent i;
		// After the one-day button, reopening starts no popup at all.
		while ((i = Host.nextIntent(300)) != null) {
			assertNotEquals(SmallPopupActivity.class.getName(), i.getComponent().getClassName());
		}
	}

	@Test
	public void helloToAFriendWhoIsNoMemberAsksForMatchmaking() throws Exception {
		JSONObject me = Host.member("fb-joon", "Joon", "M");
		// his Facebook friends as the app uploads them; neither is a member
		Host.call("member/MEM_0080", Host.as(me).put("friendlist", "[{\"fb_id\":\"fb-hana\"},{\"fb_id\":\"fb-dana\"}]"));
		openMain(me);
		// a card with no profile to open, and Hello asks first
		assertEquals(View.INVISIBLE, main.findViewById(R.id.lay_no_match).getVisibility());
		assertEquals(View.INVISIBLE, main.findViewById(R.id.btn_main_whoareyou).getVisibility());
		click(R.id.btn_main_wassup);
		// Host.screen reads the visible text, and the confirmation must ask before sending.
		assertTrue(Host.screen(main).contains("Send a hello to this person?"));
		Host.press(DialogInterface.BUTTON_POSITIVE);
		Host.settle(1000);
		// the request for Hana is kept: only Dana is offered again
		org.json.JSONArray cards = Host.call("match/MAT_0020", Host.as(me)).getJSONObject("data").getJSONArray("matlist");
		assertEquals(1, cards.length());
		// A non-member card's mat_seq is fb: followed by the Facebook id.
		assertEquals("fb:fb-dana", cards.getJSONObject(0).getString("mat_seq"));
	}
}
