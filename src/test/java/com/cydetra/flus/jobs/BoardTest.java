package com.cydetra.flus.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.cydetra.flus.R;
import com.cydetra.flus.activity.AlertActivity;
import com.cydetra.flus.activity.FriendsActivity;
import com.cydetra.flus.activity.FullPopupActivity;
import com.cydetra.flus.activity.ItemActivity;
import com.cydetra.flus.activity.MainActivity;
import com.cydetra.flus.activity.NoticeActivity;
import com.cydetra.flus.activity.NoticeDetailActivity;
import com.cydetra.flus.activity.PhotoDetailActivity;
import com.cydetra.flus.activity.PhotoListActivity;
import com.cydetra.flus.activity.SelectActivity;
import com.cydetra.flus.activity.SelectedActivity;
import com.cydetra.flus.activity.SmallPopupActivity;
import com.cydetra.flus.activity.WhosHotActivity;
import com.cydetra.flus.host.Host;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;

/** Issue 15: who's hot, alerts, notices and the main popups. */
@RunWith(RobolectricTestRunner.class)
public class BoardTest {

	private JSONObject me;

	@Before
	public void setUp() throws Exception {
		// The backend reads its data file when it starts, so the property works only before the
		// first Host.up in this JVM.
		if (Host.backend == null) {
			// operator knob: two notices a page, so that the three published ones take two pages
			File f = File.createTempFile("board", ".json");
			f.deleteOnExit();
			String d = new String(Files.readAllBytes(new File("stubs/backend/data.json").toPath()), StandardCharsets.UTF_8);
			// The exact text "notice_page": "10" must be in data.json; if its spacing differs the
			// replace does nothing and the notice paging checks fail.
			Files.write(f.toPath(), d.replace("\"notice_page\": \"10\"", "\"notice_page\": \"2\"").getBytes(StandardCharsets.UTF_8));
			System.setProperty("backend.data", f.getPath());
		}
		Host.up();
		// frames run only as time passes: the empty lists' looping icon animation would otherwise never let the looper idle
		ShadowChoreographer.setPaused(true);
	}

	/** Who's hot: the female page ranks by hellos, the male tab shows the men, a photo opens their album. */
	@Test
	public void whosHotPages() throws Exception {
		// The backend lives for the whole JVM, so each test prefixes its own Facebook ids ("fb-h-"
		// here) to keep its members apart.
		JSONObject hana = Host.member("fb-h-hana", "Hana", "F");
		JSONObject bora = Host.member("fb-h-bora", "Bora", "F");
		JSONObject tae = Host.member("fb-h-tae", "Tae", "M");
		JSONObject min = Host.member("fb-h-min", "Min", "M");
		me = Host.member("fb-h-dong", "Dong", "M");
		for (JSONObject m : new JSONObject[] { tae, min, me }) {
			// Bora gets 3 hellos and Tae 2 (from Bora and Hana), so each tops their gender's page;
			// Hana, Min and Dong get none.
			Host.hello(m, bora);
		}
		Host.hello(bora, tae);
		Host.hello(hana, tae);
		Activity hot = Host.fromMenu(me, R.id.btn_menu_whos_hot);
		assertTrue(hot instanceof WhosHotActivity);
		ViewPager pager = hot.findViewById(R.id.pager_whos_hot);
		// The list comes from the server, so this waits for it before reading the order.
		assertNotNull(Host.await(() -> Host.texts(shown(pager)).contains("Hana"), 3000));
		assertTrue(Host.texts(shown(pager)).startsWith(" [Bora]"));
		// Dong is a man, so he is not on the women's page.
		assertFalse(Host.texts(shown(pager)).contains("Dong"));

		hot.findViewById(R.id.btn_whos_hot_male_list).performClick();
		Host.settle(800);
		// The men's list is page 1.
		assertEquals(1, pager.getCurrentItem());
		assertTrue(hot.findViewById(R.id.btn_whos_hot_male_list).isSelected());
		// Without a drawn frame the pager's scroll stays on the old page and shown() finds the
		// women's list.
		frame(hot);
		assertTrue(Host.texts(shown(pager)).startsWith(" [Tae]"));
		assertTrue(Host.texts(shown(pager)).contains("Dong"));
		assertFalse(Host.texts(shown(pager)).contains("Hana"));

		((ViewGroup) shown(pager).findViewById(R.id.grid_whoshot_list)).getChildAt(0).performClick();
		Intent album = Host.nextIntent(2000);
		assertEquals(PhotoListActivity.class.getName(), album.getComponent().getClassName());
		assertEquals(tae.getString("userseq"), album.getStringExtra("tgt_mat_seq"));

		// the album is open when the device is turned: it shows the same photos, once each, and a photo opens as itself
		ActivityController<PhotoListActivity> photos = Robolectric.buildActivity(PhotoListActivity.class, album).setup();
		GridView grid = photos.get().findViewById(R.id.grid_photo_list);
		assertNotNull(Host.await(() -> grid.getAdapter().getCount() > 0, 3000));
		int count = grid.getAdapter().getCount();
		GridView turned = Host.turn(photos).findViewById(R.id.grid_photo_list);
		Host.settle(800);
		assertEquals(count, turned.getAdapter().getCount());
		// The last photo, so the check covers the whole list being passed on.
		turned.performItemClick(turned.getChildAt(count - 1), count - 1, 0);
		Intent detail = Host.nextIntent(2000);
		assertEquals(PhotoDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(count, detail.getStringArrayListExtra("pictureList").size());
	}

	/** Alerts: one of each type opens its own target, and tapping an unread one marks it read. */
	@Test
	public void alertsOpenTheirTargets() throws Exception {
		JSONObject mina = Host.member("fb-a-mina", "Mina", "F");
		JSONObject yuna = Host.member("fb-a-yuna", "Yuna", "F");
		me = Host.member("fb-a-joon", "Joon", "M");
		Host.hello(mina, me);	// H: I am in who's hot now
		Host.data("match/MAT_0080", mina, "tgt_mat_seq", me.getString("userseq"), "itemseq",
				Host.data("item/ITM_0050", mina, "itemcd", "MA").getString("itemseq"));	// S: Mina tells me she picked me
		Host.hello(me, yuna);
		Host.data("alert/ALT_0060", yuna, "tgt_mat_seq", me.getString("userseq"), "itemseq",
				Host.data("item/ITM_0050", yuna, "itemcd", "MS").getString("itemseq"));	// C: Yuna looks at who picked her
		Host.hello(me, mina);	// M: a match with Mina
		Host.data("item/ITM_0020", me, "inappseq", "buy1", "productid", "f0001", "market_type", "G");
		Host.data("item/ITM_0030", me, "inappseq", "buy1", "receptdata", "receipt", "ordernum", "sig");	// I: wings bought
		Host.data("match/MAT_0070", yuna, "req_gubun", "F", "tgt_mat_seq", me.getString("userseq"));	// X: Yuna asks for matchmaking
		// Six alerts, one of each type, none read yet.
		assertEquals("6", Host.data("match/MAT_0010", me).getString("alertcnt"));

		Activity alerts = Host.fromMenu(me, R.id.btn_menu_alert);
		assertTrue(alerts instanceof AlertActivity);
		// the device is turned once the list has come: the screen is made anew from its saved state and asks for the list again
		ActivityController<AlertActivity> turned = Robolectric.buildActivity(AlertActivity.class, alerts.getIntent()).setup();
		assertNotNull(Host.await(() -> ((ListView) turned.get().findViewById(R.id.listview_alert)).getAdapter().getCount() == 6, 3000));
		alerts = Host.turn(turned);
		ListView list = alerts.findViewById(R.id.listview_alert);
		assertNotNull(Host.await(() -> list.getAdapter().getCount() == 6, 3000));
		Host.settle(500);
		assertEquals(6, list.getAdapter().getCount());
		// Targets in list order, newest first, matching "XIMCSH" below: X opens a dialog, then I,
		// M, C, S, H.
		Class<?>[] targets = { null, ItemActivity.class, FriendsActivity.class, SelectActivity.class, SelectedActivity.class, WhosHotActivity.class };
		for (int i = 0; i < 6; i++) {
			// Scrolls row i into view; getChildAt then takes its offset from the first visible
			// row.
			list.setSelection(i);
			Host.settle(200);
			View row = list.getChildAt(i - list.getFirstVisiblePosition());
			TextView title = row.findViewById(R.id.txt_notice_title_context);
			// Unread titles show #00b9e4 and turn #8e8e93 at once on tap, before the server
			// replies.
			assertEquals(Color.parseColor("#00b9e4"), title.getCurrentTextColor());
			row.findViewById(R.id.btn_notice_item).performClick();
			assertEquals(Color.parseColor("#8e8e93"), title.getCurrentTextColor());
			if (targets[i] == null) {
				assertTrue(Host.screen(alerts).contains("dialog: [Matchmaking]"));
				Host.press(DialogInterface.BUTTON_POSITIVE);
				assertEquals(Intent.ACTION_SEND, Host.nextIntent(2000).getAction());
			} else {
				assertEquals(targets[i].getName(), Host.nextIntent(2000).getComponent().getClassName());
			}
		}
		// The server's count reaches 0 only after the six read requests land.
		assertNotNull(Host.await(() -> "0".equals(Host.data("match/MAT_0010", me).getString("alertcnt")), 3000));
		JSONArray all = Host.data("alert/ALT_0040", me).getJSONArray("alertlist");
		// types also asserts that every alert is read.
		assertEquals("XIMCSH", types(all));
	}

	/** Notices: the list pages on reaching its end; opening an unread notice shows it and marks it read. */
	@Test
	public void noticesPageAndOpen() throws Exception {
		me = Host.member("fb-n-joon", "Joon", "M");
		Activity notices = Host.fromMenu(me, R.id.btn_menu_notice);
		ListView list = notices.findViewById(R.id.listview_notice);
		// With two notices a page, the first page shows two rows; the drag loads the third.
		assertNotNull(Host.await(() -> list.getChildCount() == 2, 3000));
		drag(list);
		assertNotNull(Host.await(() -> list.getChildCount() == 3, 3000));
		// The second drag at the end loads nothing, so the count stays 3.
		drag(list);
		Host.settle(800);
		assertEquals(3, list.getAdapter().getCount());
		// Title and date are joined with two spaces.
		assertTrue(Host.texts(list).contains("Welcome  2015-01-05"));

		// the device is turned after two pages: the rows loaded so far stay on screen, once each
		ActivityController<NoticeActivity> turned = Robolectric.buildActivity(NoticeActivity.class, notices.getIntent()).setup();
		ListView before = turned.get().findViewById(R.id.listview_notice);
		assertNotNull(Host.await(() -> before.getChildCount() == 2, 3000));
		drag(before);
		assertNotNull(Host.await(() -> before.getChildCount() == 3, 3000));
		ListView after = Host.turn(turned).findViewById(R.id.listview_notice);
		Host.settle(800);
		assertEquals(3, after.getAdapter().getCount());
		assertTrue(Host.texts(after).contains("Welcome  2015-01-05"));

		// The first screen, from the menu, is still live and is used here.
		list.getChildAt(0).findViewById(R.id.btn_notice_item).performClick();
		assertEquals(Color.parseColor("#8e8e93"), ((TextView) list.getChildAt(0).findViewById(R.id.txt_notice_title_context)).getCurrentTextColor());
		Activity detail = Host.next(2000);
		assertTrue(detail instanceof NoticeDetailActivity);
		assertNotNull(Host.await(() -> Host.screen(detail).contains("Share and earn wings  2015-03-20"), 3000));
		// The newest notice is now read; 2 of the 3 stay unread.
		assertEquals("Y", Host.data("notice/NOTI_0010", me, "page_no", "1").getJSONArray("noti_list").getJSONObject(0).getString("read_yn"));
		assertEquals("2", Host.data("match/MAT_0010", me).getString("noticecnt"));
	}

	/** Friends: the edit button comes back when friends come, and a chat the server refuses leaves the list tappable. */
	@Test
	public void friendsEditAndRefusedChat() throws Exception {
		JSONObject mina = Host.member("fb-f-mina", "Mina", "F");
		me = Host.member("fb-f-joon", "Joon", "M");
		Activity main = Host.openMain(me);
		main.findViewById(R.id.btn_menu_chatting).performClick();
		ActivityController<FriendsActivity> c = Robolectric.buildActivity(FriendsActivity.class, Host.nextIntent(2000)).setup();
		FriendsActivity friends = c.get();
		Host.settle(1000);
		View edit = friends.findViewById(R.id.btn_chat_edit);
		// The edit button stays disabled while the list is empty.
		assertFalse(edit.isEnabled());	// no friends yet

		Host.hello(mina, me);
		Host.hello(me, mina);	// a match with Mina, made on my other device
		// Resuming asks the server again, so the new match shows.
		c.pause().resume();	// back on the screen: the list is asked again
		ListView list = friends.findViewById(R.id.chatting_chat_list);
		assertNotNull(Host.await(() -> list.getChildCount() == 1, 3000));
		assertTrue(edit.isEnabled());

		// the match is undone on both sides while Mina's row is still shown: the chat is refused
		assertEquals("200", Host.call("alert/ALT_0030", Host.as(me).put("friend_userseq", mina.getString("userseq"))).getString("result"));
		assertEquals("200", Host.call("alert/ALT_0030", Host.as(mina).put("friend_userseq", me.getString("userseq"))).getString("result"));
		list.getChildAt(0).performClick();
		// The blocking overlay is shown while the chat request is out and taken away once the
		// refusal comes.
		assertEquals(View.VISIBLE, friends.findViewById(R.id.lay_chat_dont_click).getVisibility());
		Host.settle(1000);
		assertEquals(View.GONE, friends.findViewById(R.id.lay_chat_dont_click).getVisibility());
	}

	/** Main popups: the small one hidden for today stays away; the full one opens its notice when touched. */
	@Test
	public void mainPopups() throws Exception {
		me = Host.member("fb-p-joon", "Joon", "M");
		Host.signIn(me);
		Host.open(MainActivity.class, new Intent());
		// The first open of the main screen shows the small popup.
		Activity small = Host.next(3000);
		assertTrue(small instanceof SmallPopupActivity);
		small.findViewById(R.id.btn_small_popup_one_day).performClick();
		assertTrue(small.isFinishing());
		// Hiding for today stores POPUP_YN = Y in the MAIN_SMALL_POPUP preferences.
		assertEquals("Y", RuntimeEnvironment.getApplication().getSharedPreferences("MAIN_SMALL_POPUP", Context.MODE_PRIVATE).getString("POPUP_YN", ""));
		Host.open(MainActivity.class, new Intent());
		// popup gives false for no intent or a non-popup one, so await keeps draining intents for
		// 2 s; null means no popup came.
		assertNull(Host.await(() -> popup(Host.nextIntent(100)), 2000));

		// Changes the backend's live data, so the full popup is served from here on, also to later
		// tests in this JVM.
		operatorPopup().put("poptype", "A");
		Host.open(MainActivity.class, new Intent());
		Activity full = Host.next(3000);
		assertTrue(full instanceof FullPopupActivity);
		// a link in the page that no app on the device opens leaves the popup as it is
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		WebView page = full.findViewById(R.id.webview_full_popup);
		// True: the page does not load the link itself and nothing else happens.
		assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "market://details?id=com.example.none"));
		assertFalse(full.isFinishing());
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);
		touch(full.findViewById(R.id.webview_full_popup));
		assertTrue(full.isFinishing());
		Activity notice = Host.next(2000);
		assertTrue(notice instanceof NoticeDetailActivity);
		assertNotNull(Host.await(() -> Host.screen(notice).contains("Welcome"), 3000));
	}


	/** Draws a frame of the screen, as the display would: the host lays views out but draws nothing, so scrolls never move on their own. */
	private static void frame(Activity a) {
		View root = a.getWindow().getDecorView();
		// The root must be laid out: a width or height of 0 makes createBitmap throw.
		root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
	}

	/** The pager's page now on screen. */
	private static View shown(ViewPager pager) {
		for (int i = 0; i < pager.getChildCount(); i++) {
			// The page on screen is the one whose left edge equals the pager's scroll, e.g. page 1
			// at 480 in a 480 px wide pager.
			if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
				return pager.getChildAt(i);
			}
		}
		throw new AssertionError("no page on screen");
	}

	private static Boolean popup(Intent i) {
		// Matches both SmallPopupActivity and FullPopupActivity.
		return i != null && i.getComponent().getClassName().endsWith("PopupActivity");
	}

	/** The operator's main popup in the backend's content (data.json "popups"). */
	private static JSONObject operatorPopup() throws Exception {
		// Reads the backend's field "data" itself, so changes to what it returns reach the running
		// backend.
		java.lang.reflect.Field f = Host.backend.getClass().getDeclaredField("data");
		f.setAccessible(true);
		return ((JSONObject) f.get(Host.backend)).getJSONArray("popups").getJSONObject(0);
	}

	private static String types(JSONArray alerts) throws Exception {
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < alerts.length(); i++) {
			assertEquals("Y", alerts.getJSONObject(i).getString("read_yn"));
			b.append(alerts.getJSONObject(i).getString("alerttype"));
		}
		return b.toString();
	}

	/** The user drags the list up and lets go. */
	private static void drag(ListView v) {
		long t = SystemClock.uptimeMillis();
		// Starts 10 px above the last row's bottom and moves up 30 px five times, 150 px in 200
		// ms, pulling past the list's end.
		float x = v.getWidth() / 2f, y = v.getChildAt(v.getChildCount() - 1).getBottom() - 10;
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 5; i++) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, x, y - i * 30, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, x, y - 150, 0));
		Host.settle(300);
	}

	private static void touch(View v) {
		long t = SystemClock.uptimeMillis();
		// Only a down event is sent; the popup acts on that alone.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		Host.settle(300);
	}
}
