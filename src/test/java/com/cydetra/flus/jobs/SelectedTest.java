package com.cydetra.flus.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;

import com.cydetra.flus.R;
import com.cydetra.flus.activity.ItemActivity;
import com.cydetra.flus.activity.MatchSuccessActivity;
import com.cydetra.flus.activity.SelectActivity;
import com.cydetra.flus.activity.SelectedActivity;
import com.cydetra.flus.activity.SelectedDetailActivity;
import com.cydetra.flus.activity.WhoAreYouActivity;
import com.cydetra.flus.host.Host;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;

/** Issue 14: who selected me (Selected, SelectedDetail, MatchSuccess) and whom I selected (Select). */
@RunWith(RobolectricTestRunner.class)
public class SelectedTest {

	private JSONObject me;

	@Before
	public void setUp() {
		Host.up();
		// frames run only as time passes: the empty lists' looping icon animation would otherwise never let the looper idle
		ShadowChoreographer.setPaused(true);
	}

	/** A member says Hello; I find them under Selected, pay to see them, say Hello back and match. */
	@Test
	public void helloAnsweredFromSelected() throws Exception {
		JSONObject she = Host.member("fb-mina", "Mina", "F");
		me = Host.member("fb-joon", "Joon", "M");
		Host.hello(she, me);
		Activity list = Host.fromMenu(me, R.id.btn_menu_selected);
		assertTrue(shows(list, "Mina"));
		// turned: the same list, and its cells work as before
		ActivityController<SelectedActivity> turned = Robolectric.buildActivity(SelectedActivity.class, new Intent()).setup();
		assertTrue(shows(turned.get(), "Mina"));
		list = Host.turn(turned);
		assertTrue(shows(list, "Mina"));
		assertEquals(View.VISIBLE, cell(list, R.id.grid_selected_photo_list, 0).findViewById(R.id.img_selected_list_moz).getVisibility());
		cell(list, R.id.grid_selected_photo_list, 0).findViewById(R.id.img_selected_list_user).performClick();
		assertTrue(shows(list, "It costs 2 wings"));
		Host.press(DialogInterface.BUTTON_POSITIVE);
		Activity detail = Host.next(3000);
		assertTrue(detail instanceof SelectedDetailActivity);
		assertTrue(shows(detail, "Mina"));
		// 18 once the 2 wings the dialog asked for are spent.
		assertEquals("18", Host.data("match/MAT_0010", me).getString("itemcnt"));
		detail.findViewById(R.id.btn_selected_whoareyou).performClick();
		Intent profile = Host.nextIntent(2000);
		assertEquals(WhoAreYouActivity.class.getName(), profile.getComponent().getClassName());
		// The profile is opened with her userseq under tgt_mat_seq.
		assertEquals(she.getString("userseq"), profile.getStringExtra("tgt_mat_seq"));
		detail.findViewById(R.id.btn_selected_wassup).performClick();
		Activity match = Host.next(3000);
		assertTrue(match instanceof MatchSuccessActivity);
		assertEquals(she.getString("userseq"), match.getIntent().getStringExtra("otherSeq"));
		// Once matched, she is no longer listed under Selected.
		assertEquals(0, Host.data("alert/ALT_0050", me).getJSONArray("selectedlist").length());
	}

	/** Too few wings to reveal a hidden selector: the recharge popup leads to the shop, nothing is spent. */
	@Test
	public void notEnoughWingsOffersShop() throws Exception {
		JSONObject he = Host.member("fb-minho", "Minho", "M");
		me = Host.member("fb-sora", "Sora", "F");
		Host.hello(he, me);
		// Two ITM_0050 calls with itemcd MU; the test relies on them leaving fewer wings than the
		// 2 a reveal costs.
		for (int i = 0; i < 2; i++) {
			Host.data("item/ITM_0050", me, "itemcd", "MU");
		}
		Activity list = Host.fromMenu(me, R.id.btn_menu_selected);
		assertTrue(shows(list, "Minho"));
		cell(list, R.id.grid_selected_photo_list, 0).findViewById(R.id.img_selected_list_user).performClick();
		Host.press(DialogInterface.BUTTON_POSITIVE);
		assertTrue(shows(list, "You need more wings"));
		Host.press(DialogInterface.BUTTON_POSITIVE);
		Intent shop = Host.nextIntent(2000);
		assertEquals(ItemActivity.class.getName(), shop.getComponent().getClassName());
		// viewtype stays "N": she is still hidden and no wings were spent.
		assertEquals("N", Host.data("alert/ALT_0050", me).getJSONArray("selectedlist").getJSONObject(0).getString("viewtype"));
	}

	/** Under Select: telling a picked member costs wings once a day; a picked member can be deleted. */
	@Test
	public void notifyThenDeleteFromSelect() throws Exception {
		JSONObject she = Host.member("fb-yuna", "Yuna", "F");
		me = Host.member("fb-dong", "Dong", "M");
		Host.hello(me, she);
		Activity first = Host.fromMenu(me, R.id.btn_menu_select);
		assertTrue(first instanceof SelectActivity);
		assertTrue(shows(first, "Yuna"));
		// turned: the same list, and its cells work as before
		ActivityController<SelectActivity> turned = Robolectric.buildActivity(SelectActivity.class, new Intent()).setup();
		assertTrue(shows(turned.get(), "Yuna"));
		Activity list = Host.turn(turned);
		assertTrue(shows(list, "Yuna"));
		// editing begun with nothing checked, then a notice given
		list.findViewById(R.id.tbtn_select_edit).performClick();
		Host.settle(300);
		// The edit button stays disabled while editing with nothing checked.
		assertFalse(list.findViewById(R.id.tbtn_select_edit).isEnabled());
		cell(list, R.id.grid_select, 0).findViewById(R.id.btn_select_notice).performClick();
		assertTrue(shows(list, "It costs 2 wings"));
		Host.press(DialogInterface.BUTTON_POSITIVE);
		// The notice is saved asynchronously, so the server is polled until selalertyn reads "Y".
		assertNotNull(Host.await(() -> "Y".equals(Host.data("alert/ALT_0070", me).getJSONArray("selectlist").getJSONObject(0).optString("selalertyn")), 3000));
		Host.settle(500);
		// the refreshed list has left editing, and editing can begin again
		assertTrue(list.findViewById(R.id.tbtn_select_edit).isEnabled());
		// A second tap no longer shows the cost dialog; the dialog shown instead is confirmed.
		cell(list, R.id.grid_select, 0).findViewById(R.id.btn_select_notice).performClick();
		assertTrue(shows(list, "The people you pick are listed here."));
		Host.press(DialogInterface.BUTTON_POSITIVE);
		// She receives an alert of type "S".
		assertEquals("S", Host.data("alert/ALT_0040", she).getJSONArray("alertlist").getJSONObject(0).getString("alerttype"));

		list.findViewById(R.id.tbtn_select_edit).performClick();
		Host.settle(300);
		// Check the one cell, then tap edit again to delete what is checked.
		cell(list, R.id.grid_select, 0).findViewById(R.id.tbtn_select_edit_check).performClick();
		list.findViewById(R.id.tbtn_select_edit).performClick();
		assertNotNull(Host.await(() -> list.findViewById(R.id.lay_select_no_list_background).getVisibility() == View.VISIBLE, 3000));
		assertEquals(0, Host.data("alert/ALT_0070", me).getJSONArray("selectlist").length());
	}


	private static boolean shows(Activity a, String text) {
		// Returns false after 3000 ms rather than throwing, so callers give their own message.
		return Host.await(() -> Host.screen(a).contains(text), 3000) != null;
	}

	private static View cell(Activity a, int grid, int i) {
		// getChildAt counts only laid-out children; position 0 is the first cell on screen.
		return ((GridView) a.findViewById(grid)).getChildAt(i);
	}
}
