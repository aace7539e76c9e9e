/*
 * Drives the profile settings screen, opened from a signed-in member's menu, and checks each edit
 * against the backend's own profile call and against another member's view of that profile. Each
 * test signs a member up, opens the screen with openFromMenu, changes it through real clicks, and
 * ends with save, which confirms and waits for the screen to finish before the backend is queried.
 * Photos are added by pickPhoto, which answers the album request with a generated JPEG reached
 * through the media provider registered in setUp. Screens started for a result get their answer
 * through returnTo, since Robolectric does not hand results back on its own.
 */
package com.cydetra.flus.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cydetra.flus.R;
import com.cydetra.flus.activity.JoinLifeStyleActivity;
import com.cydetra.flus.activity.ProfileSettingActivity;
import com.cydetra.flus.activity.UserMessageActivity;
import com.cydetra.flus.host.Host;
import com.cydetra.flus.util.CDialog;
import com.cydetra.flus.util.PreferenceUtil;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/** Job 16: editing my profile from the menu, and the photo rules it rests on. */
@RunWith(RobolectricTestRunner.class)
public class ProfileEditTest {

	/**
	 * Jun, a second member who views the edited profile through TAR_0010; created fresh before
	 * each test.
	 */
	private JSONObject other;

	@Before
	public void setUp() {
		Host.up();
		// Resets the static loading dialog, so pickPhoto's check that one appeared after the pick
		// cannot be met by a dialog left over from an earlier test.
		Host.clear(CDialog.class, "m_loadingDialog");
		// Registers the provider under the "media" authority, which is the authority of the URI
		// pickPhoto hands back after setting Media.path to its JPEG.
		Robolectric.setupContentProvider(com.cydetra.flus.host.Media.class, "media");
		// The nanoTime suffix gives each run a distinct fb id, so a sign-up never meets a member
		// left from an earlier test.
		other = Host.member("fb_pe_other" + System.nanoTime(), "Jun", "M");
	}

	@Test
	public void editFromMenuIsSeenByMeAndOthers() throws Exception {
		JSONObject me = Host.member("fb_pe_me" + System.nanoTime(), "Mina", "F");
		ProfileSettingActivity p = openFromMenu(me);

		// The main photo stays out of the thumbnail strip: one pick shows one thumb here, while
		// the saved imglist checked below holds two.
		pickPhoto(p, Color.RED);
		assertEquals(1, thumbs(p).getChildCount());
		p.findViewById(R.id.btn_profile_setting_select_country).performClick();
		// Item 2 of the country list is Japan, which is saved as nat_cd "jpn" and shown again with
		// the jpn flag.
		shadowOf((AlertDialog) Host.dialog()).clickOnItem(2);
		assertEquals("Japan", ((TextView) p.findViewById(R.id.txt_profile_setting_country)).getText().toString());
		p.findViewById(R.id.btn_profile_setting_select_lifestyle).performClick();
		// The badge screen is started for a result; its grid cell at index 5 is badge 06, which
		// the saved badgelist holds after 01 and 02.
		JoinLifeStyleActivity badges = (JoinLifeStyleActivity) Host.next(2000);
		((GridView) badges.findViewById(R.id.grid_join_lifestyle)).getChildAt(5).findViewById(R.id.btn_join_life_style_badge).performClick();
		badges.findViewById(R.id.btn_join_lifestyle_save).performClick();
		returnTo(p, badges);
		p.findViewById(R.id.lay_profile_setting_user_msg).performClick();
		UserMessageActivity msg = (UserMessageActivity) Host.next(2000);
		// The message screen opens holding the member's current status line, so the edit starts
		// from what is already stored.
		assertEquals("Hello from Mina", ((EditText) msg.findViewById(R.id.edit_user_message)).getText().toString());
		((EditText) msg.findViewById(R.id.edit_user_message)).setText("Coffee and hiking");
		msg.findViewById(R.id.btn_user_message_ok).performClick();
		// Without handing the result back, the settings screen would not show the new text checked
		// on the next line.
		returnTo(p, msg);
		assertEquals("Coffee and hiking", ((TextView) p.findViewById(R.id.txt_profile_setting_user_msg)).getText().toString());
		save(p);

		// Read back as the member herself: every field set on the screen must have reached the
		// backend.
		JSONObject mine = Host.call("profile/PRO_0010", Host.as(me)).getJSONObject("data");
		assertEquals("jpn", mine.getString("nat_cd"));
		assertEquals("[{\"badge_cd\":\"01\"},{\"badge_cd\":\"02\"},{\"badge_cd\":\"06\"}]", mine.getJSONArray("badgelist").toString());
		assertEquals("Coffee and hiking", mine.getString("mystat"));
		assertEquals(2, mine.getJSONArray("imglist").length());
		// Read as Jun with an empty req_gubun; the counts come back as strings, so "2" and "3"
		// stand for the two images and three badge codes above.
		JSONObject seen = Host.call("target/TAR_0010", Host.as(other).put("tgt_mat_seq", me.getString("userseq")).put("req_gubun", "")).getJSONObject("data");
		assertEquals("Coffee and hiking", seen.getString("mystat"));
		assertEquals("2", seen.getString("piccnt"));
		assertEquals("3", seen.getString("badgecnt"));
		assertEquals("Japan", seen.getString("nat_nm"));

		// A fresh open reloads from the backend, so the country and its flag prove the save and
		// not leftover screen state.
		ProfileSettingActivity again = openFromMenu(me);
		assertEquals("Japan", ((TextView) again.findViewById(R.id.txt_profile_setting_country)).getText().toString());
		assertEquals(R.drawable.jpn, shadowOf(((ImageView) again.findViewById(R.id.img_profile_settingcountry)).getDrawable()).getCreatedFromResId());

		// the device is turned on the screen: each photo is shown once, and a save keeps the two
		ActivityController<ProfileSettingActivity> turned = Robolectric.buildActivity(ProfileSettingActivity.class, again.getIntent()).setup();
		// The body type text is used as the sign that the profile load has finished and the screen
		// is ready.
		assertNotNull(Host.await(() -> ((TextView) turned.get().findViewById(R.id.txt_profile_setting_body_type)).length() > 0, 5000));
		assertEquals(1, thumbs(turned.get()).getChildCount());
		// recreate tears the activity down and builds a new one, as a rotation would; a reload
		// that added photos again would show two thumbs.
		turned.recreate();
		assertNotNull(Host.await(() -> ((TextView) turned.get().findViewById(R.id.txt_profile_setting_body_type)).length() > 0, 5000));
		// Gives any late reload time to add thumbs before they are counted.
		Host.settle(500);
		assertEquals(1, thumbs(turned.get()).getChildCount());
		save(turned.get());
		assertEquals(2, Host.call("profile/PRO_0010", Host.as(me)).getJSONObject("data").getJSONArray("imglist").length());
	}

	@Test
	public void removedPhotoIsGoneAfterSave() throws Exception {
		JSONObject me = Host.member("fb_pe_rm" + System.nanoTime(), "Ara", "F");
		ProfileSettingActivity p = openFromMenu(me);
		// The photo the member already has before any pick; after the picked one is removed it
		// must be the only one left.
		String main = Host.call("profile/PRO_0010", Host.as(me)).getJSONObject("data").getJSONArray("imglist").getJSONObject(0).getString("imgseq");
		pickPhoto(p, Color.BLUE);
		// The picked photo is the only thumb, at index 0; tapping it opens the photo options
		// dialog.
		thumbs(p).getChildAt(0).performClick();
		Host.press(AlertDialog.BUTTON_POSITIVE);	// Delete
		Host.press(AlertDialog.BUTTON_POSITIVE);	// Delete this photo? yes
		assertEquals(0, thumbs(p).getChildCount());
		save(p);

		JSONArray imgs = Host.call("profile/PRO_0010", Host.as(me)).getJSONObject("data").getJSONArray("imglist");
		assertEquals(1, imgs.length());
		assertEquals(main, imgs.getJSONObject(0).getString("imgseq"));
	}

	@Test
	public void chosenPhotoBecomesMainAfterSave() throws Exception {
		JSONObject me = Host.member("fb_pe_main" + System.nanoTime(), "Yui", "F");
		ProfileSettingActivity p = openFromMenu(me);
		// The main photo before the change; after saving it must move to second place with main_yn
		// "N".
		String old = Host.data("profile/PRO_0010", me).getJSONArray("imglist").getJSONObject(0).getString("imgseq");
		pickPhoto(p, Color.YELLOW);
		thumbs(p).getChildAt(0).performClick();
		// In the options dialog the negative button is the "Set as main" choice, while the test
		// above uses the positive one to delete.
		Host.press(AlertDialog.BUTTON_NEGATIVE);	// Set as main
		Host.press(AlertDialog.BUTTON_POSITIVE);	// Use this photo as your main photo? yes
		save(p);

		JSONArray imgs = Host.data("profile/PRO_0010", me).getJSONArray("imglist");
		assertEquals(2, imgs.length());
		assertFalse(old.equals(imgs.getJSONObject(0).getString("imgseq")));
		assertEquals("Y", imgs.getJSONObject(0).getString("main_yn"));
		assertEquals(old, imgs.getJSONObject(1).getString("imgseq"));
		assertEquals("N", imgs.getJSONObject(1).getString("main_yn"));
		// Others see the new main photo: the prourl Jun receives must equal the first entry's
		// prourl.
		assertEquals(imgs.getJSONObject(0).getString("prourl"),
				Host.data("target/TAR_0010", other, "tgt_mat_seq", me.getString("userseq"), "req_gubun", "").getString("prourl"));
	}

	@Test
	public void withoutPhotoTheFirstUploadBecomesMain() throws Exception {
		String fb = "fb_pe_none" + System.nanoTime();
		// Signed up directly with an empty imglist, so the member starts with no photo and no main
		// one.
		JSONObject me = Host.call("member/MEM_0070", new JSONObject().put("fb_id", fb).put("first_nm", "Noa").put("gender", "F").put("nationality", "kor")
				.put("imglist", "[]").put("badgelist", "[]")).getJSONObject("data");
		ProfileSettingActivity p = openFromMenu(me);
		assertFalse(PreferenceUtil.instance(p).isUserProfileImgYn());
		pickPhoto(p, Color.GREEN);
		// No thumb appears because the first upload takes the main place, which the strip does not
		// show.
		assertEquals(0, thumbs(p).getChildCount());
		save(p);

		JSONArray imgs = Host.call("profile/PRO_0010", Host.as(me)).getJSONObject("data").getJSONArray("imglist");
		assertEquals(1, imgs.length());
		assertEquals("Y", imgs.getJSONObject(0).getString("main_yn"));
		// The flag may turn true only after the screen has finished, hence the wait rather than a
		// plain check.
		assertTrue(Host.await(() -> PreferenceUtil.instance(p).isUserProfileImgYn(), 5000));
		assertTrue(Host.call("target/TAR_0010", Host.as(other).put("tgt_mat_seq", me.getString("userseq")).put("req_gubun", ""))
				.getJSONObject("data").getString("prourl").contains("/files/"));
	}

	/**
	 * Opens settings through the menu's setting button and returns once the profile has loaded, so
	 * callers can click without racing the load.
	 */
	private ProfileSettingActivity openFromMenu(JSONObject me) {
		ProfileSettingActivity p = (ProfileSettingActivity) Host.fromMenu(me, R.id.btn_menu_s_setting);
		assertNotNull(Host.await(() -> ((TextView) p.findViewById(R.id.txt_profile_setting_body_type)).length() > 0, 5000));
		return p;
	}

	/** Adds a photo as the user does: the album opens, a picture is picked, the app uploads it. */
	private void pickPhoto(ProfileSettingActivity p, Color color) throws Exception {
		p.findViewById(R.id.btn_profile_setting_camera).performClick();
		// The camera button must have asked for an ACTION_PICK result; its intent is reused below
		// so the result matches that request.
		IntentForResult pick = shadowOf(p).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		File f = File.createTempFile("pick", ".jpg");
		// A 64 by 48 image filled with one colour and written as a real JPEG, so the upload code
		// has a decodable picture.
		BufferedImage img = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(color);
		g.fillRect(0, 0, 64, 48);
		g.dispose();
		ImageIO.write(img, "jpg", f);
		com.cydetra.flus.host.Media.path = f.getAbsolutePath();
		shadowOf(p).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		// The loading dialog is up as soon as the pick is handled, showing the upload began; its
		// return to null marks the end.
		assertNotNull(CDialog.m_loadingDialog);
		assertNotNull(Host.await(() -> CDialog.m_loadingDialog == null, 5000));	// the uploaded photo is shown
		// Lets the thumbnail view be added after the dialog closes.
		Host.settle(300);
	}

	/** Hands the finished screen's result back to the one that started it, as the system does. */
	private static void returnTo(Activity caller, Activity done) {
		assertTrue(done.isFinishing());
		// The request intent names the finished activity's class, which lets Robolectric match it
		// to the earlier startActivityForResult and its request code.
		shadowOf(caller).receiveResult(new Intent(caller, done.getClass()), shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
	}

	/**
	 * Child count of this layout is the number of extra photos shown beside the main one.
	 */
	private static LinearLayout thumbs(Activity p) {
		return (LinearLayout) p.findViewById(R.id.lay_profile_setting_imageview);
	}

	private static void save(ProfileSettingActivity p) {
		// Save asks for confirmation first; the positive answer sends the profile, and the screen
		// finishing marks the end of the save.
		p.findViewById(R.id.btn_profile_setting_save).performClick();
		Host.press(AlertDialog.BUTTON_POSITIVE);
		assertNotNull(Host.await(() -> p.isFinishing(), 5000));
	}
}
