/*
 * Signs up a member, Mina, with photos, three badges and likes through backend calls, then has a
 * second member, Joon, open her profile from his main screen card and checks what the profile and
 * each of its sub-screens show. Host.screen yields a bracketed text dump of an activity, such as
 * "[Photos] [2]", which the tests search with contains; find walks the view tree to reach a view
 * by its exact text. open and openHerProfile click, take the next started activity and let it
 * settle before anything is read.
 */
package com.cydetra.flus.jobs;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.cydetra.flus.R;
import com.cydetra.flus.activity.*;
import com.cydetra.flus.host.Host;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Issue 12: another member's profile, opened from the card on the main screen. */
@RunWith(RobolectricTestRunner.class)
public class ProfileViewTest {

	/**
	 * Joon, set by openHerProfile and used again by reportIsRecorded to read his own match list.
	 */
	private JSONObject me;

	@Before
	public void setUp() {
		Host.clear(Host.class, "backend");	// a backend of its own for each test
		Host.up();
		// Drops an instance kept statically from an earlier test, so the profile read here is the
		// one just started.
		Host.clear(WhoAreYouActivity.class, "instance");
	}

	/** Signs up Mina with the given photos (as MEM_0070 takes them), three badges and two likes. */
	private static JSONObject mina(String... photos) throws Exception {
		// Photo URLs use the backend's art path: an apiUrl ending in /app/api/ turns into /art/,
		// so "mina2" gives .../art/mina2.png with thumbnail .../art/mina2_t.png.
		String art = Host.backend.apiUrl().replace("/app/api/", "/art/");
		org.json.JSONArray imgs = new org.json.JSONArray();
		for (String p : photos) {
			imgs.put(new JSONObject().put("prourl", art + p + ".png").put("tprourl", art + p + "_t.png"));
		}
		// Both lists go in as JSON strings, as MEM_0070 takes them; with no photos the loop adds
		// nothing and imglist is "[]".
		JSONObject r = Host.call("member/MEM_0070", new JSONObject().put("fb_id", "fb-mina").put("first_nm", "Mina").put("gender", "F")
				.put("birthday", "19920102").put("nat_cd", "kor").put("nationality", "kor").put("job_cd", "03").put("mystat", "Coffee first")
				.put("latitude", "37.5665").put("longitude", "126.978").put("imglist", imgs.toString())
				.put("badgelist", "[{\"badge_cd\":\"03\"},{\"badge_cd\":\"07\"},{\"badge_cd\":\"12\"}]"));
		JSONObject mina = r.getJSONObject("data");
		// The second like has no like_desc; only the first one's description is checked later.
		Host.call("member/MEM_0090", Host.as(mina).put("likelist", "[{\"like_id\":\"11\",\"like_nm\":\"Jazz Club\",\"like_cat_nm\":\"Music\",\"like_desc\":\"Live jazz nightly\"},"
				+ "{\"like_id\":\"12\",\"like_nm\":\"Trail Runners\",\"like_cat_nm\":\"Sport\"}]"));
		return mina;
	}

	/** Joon opens the main screen and taps Mina's card. */
	private Activity openHerProfile() {
		me = Host.member("fb-joon", "Joon", "M");
		MainActivity main = Host.openMain(me);
		main.findViewById(R.id.img_main_matching_user).performClick();
		Activity who = Host.next(3000);
		Host.settle(1500);
		return who;
	}

	private static Activity open(Activity from, int id) {
		from.findViewById(id).performClick();
		Activity a = Host.next(3000);
		Host.settle(1500);
		return a;
	}

	/**
	 * Depth-first in child order, returning the first TextView whose text equals the given string
	 * exactly, or null; contentEquals accepts any CharSequence, so styled text matches too.
	 */
	private static View find(View v, String text) {
		if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
			return v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View f = find(((ViewGroup) v).getChildAt(i), text);
			if (f != null) {
				return f;
			}
		}
		return null;
	}

	@Test
	public void profileShowsHerPhotosLikesAndBadges() throws Exception {
		mina("mina1", "mina2");
		Activity who = openHerProfile();
		String s = Host.screen(who);
		assertTrue(s, s.contains("[Mina]") && s.contains("[Engineer]") && s.contains("[Coffee first]"));
		// job_cd 03 is expected to read Engineer, and the counts match her two photos, two likes
		// and three badges.
		assertTrue(s, s.contains("[Photos] [2]") && s.contains("[Likes] [2]") && s.contains("[Lifestyle] [3]"));
		// photos, paged from the second one
		Activity photos = open(who, R.id.lay_whoareyou_photo_more);
		GridView grid = photos.findViewById(R.id.grid_photo_list);
		assertEquals(2, grid.getCount());
		// Position 1 is the second photo, so the viewer opens at 2/2 and the second entry of its
		// list is mina2.
		grid.performItemClick(grid.getChildAt(1), 1, 0);
		Activity detail = Host.next(3000);
		assertTrue(Host.screen(detail).contains("[2/2]"));
		assertTrue(detail.getIntent().getStringArrayListExtra("pictureList").get(1).endsWith("/art/mina2.png"));
		// likes by category, and the one tapped in detail
		Activity likes = open(who, R.id.lay_whoareyou_like_more);
		s = Host.screen(likes);
		assertTrue(s, s.contains("[Music] [Jazz Club]") && s.contains("[Sport] [Trail Runners]"));
		// Tapping the like by name opens its popup, which shows the stored like_desc.
		find(likes.getWindow().getDecorView(), "Jazz Club").performClick();
		Host.settle(1500);
		assertEquals("Live jazz nightly", ((TextView) likes.findViewById(R.id.txt_like_popup_description)).getText().toString());
		// her badges, shown as they are stored
		Activity badges = open(who, R.id.lay_whoareyou_badge_more);
		GridView bg = badges.findViewById(R.id.grid_join_lifestyle);
		assertEquals(3, bg.getCount());
		// Badges keep their stored order: position 1 is code 07, and the profile's third badge
		// slot shows 12, the third stored code.
		assertEquals(R.drawable.badge_07_on, shadowOf(bg.getAdapter().getView(1, null, bg).findViewById(R.id.btn_join_life_style_badge).getBackground()).getCreatedFromResId());
		assertEquals(R.drawable.badge_12_on, shadowOf(((ImageView) who.findViewById(R.id.img_whoareyou_friends_03)).getDrawable()).getCreatedFromResId());
		// her Facebook page
		who.findViewById(R.id.btn_whoareyou_facebook).performClick();
		// The Facebook link is built from her fb id.
		assertEquals("https://www.facebook.com/fb-mina", Host.nextIntent(1000).getDataString());
	}

	@Test
	public void reportIsRecorded() throws Exception {
		mina("mina1");
		Activity who = openHerProfile();
		// Opens the report reasons; position 5 is then chosen, and the success toast shows the
		// report went through.
		who.findViewById(R.id.btn_whoareyou_report).performClick();
		((AlertDialog) Host.dialog()).getListView().performItemClick(null, 5, 5);
		Host.settle(1500);
		assertEquals(who.getString(R.string.report_success_toast), ShadowToast.getTextOfLatestToast());
		// the report keeps her from his cards
		assertEquals(0, Host.call("match/MAT_0020", Host.as(me)).getJSONObject("data").getJSONArray("matlist").length());
	}

	@Test
	public void memberWithoutPhotos() throws Exception {
		// No photos, so imglist is sent as an empty array.
		mina();
		Activity who = openHerProfile();
		String s = Host.screen(who);
		assertTrue(s, s.contains("[Mina]") && s.contains("[Photos] [0]") && s.contains("[Likes] [2]"));
		Activity photos = open(who, R.id.lay_whoareyou_photo_more);
		// An empty photo list still shows its title with her name.
		assertTrue(Host.screen(photos).contains("[Mina's photos]"));
		assertEquals(0, ((GridView) photos.findViewById(R.id.grid_photo_list)).getCount());
	}

	@Test
	public void manyLikesWrapWithinTheScreenAlsoWhenTurned() throws Exception {
		JSONObject mina = mina("mina1");
		// Eight likes with ids 20 to 27 and names Band number 0 to 7, all under Music; a comma
		// goes before every item but the first.
		StringBuilder l = new StringBuilder("[");
		for (int i = 0; i < 8; i++) {
			l.append(i > 0 ? "," : "").append("{\"like_id\":\"2" + i + "\",\"like_nm\":\"Band number " + i + "\",\"like_cat_nm\":\"Music\"}");
		}
		Host.call("member/MEM_0090", Host.as(mina).put("likelist", l.append("]").toString()));
		Activity who = openHerProfile();
		who.findViewById(R.id.lay_whoareyou_like_more).performClick();
		// Built from the started intent rather than taken from Host.next, so its controller can
		// recreate it below.
		ActivityController<LikeActivity> c = Robolectric.buildActivity(LikeActivity.class, Host.nextIntent(3000)).setup();
		Host.settle(1500);
		assertAllLikesShownWhole(c.get());
		// turned: the same likes, each once
		c.recreate();
		Host.settle(1500);
		assertAllLikesShownWhole(c.get());
	}

	/** Each of the eight likes is shown once, at its full width, inside its row. */
	private static void assertAllLikesShownWhole(Activity likes) {
		String s = Host.screen(likes);
		for (int i = 0; i < 8; i++) {
			// indexOf equal to lastIndexOf means no second copy; a missing name gives -1 for both,
			// which the null check after the lookup catches.
			assertEquals(s, s.indexOf("[Band number " + i + "]"), s.lastIndexOf("[Band number " + i + "]"));
			View b = find(likes.getWindow().getDecorView(), "Band number " + i);
			assertNotNull(s, b);
			int w = b.getWidth();
			// measure with 0 and 0 asks with UNSPECIFIED in both directions, so the measured width
			// is the natural width; matching the laid-out width means the text was not squeezed.
			b.measure(0, 0);
			assertEquals("Band number " + i, b.getMeasuredWidth(), w);
			// A right edge within the parent's width means the like did not run past its row.
			assertTrue("Band number " + i, b.getRight() <= ((View) b.getParent()).getWidth());
		}
	}
}
