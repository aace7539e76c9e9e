/*
 * Robolectric tests of the wing count (the in-app currency) against the Host backend and the
 * billing host. A new member is opened on the main screen before each test and starts with 20
 * wings. The tests cover a purchase that ends unpaid, one the store marks paid under a signature
 * the app must refuse, sharing by SMS, on Facebook and by review, a like, and coupon codes. Each
 * reward is expected once: the tests trace 20 + 2 (SMS) + 10 (coupon) = 32, 20 + 3 (Facebook
 * share) + 3 (like) = 26, and 20 + 5 (review) = 25. Counts are read from the backend through
 * wings(), from the item shop through num() and from the side menu through shown().
 */
package com.cydetra.flus.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.android.vending.billing.BillingServiceStandIn;
import com.cydetra.flus.R;
import com.cydetra.flus.activity.CouponCodeActivity;
import com.cydetra.flus.activity.ItemActivity;
import com.cydetra.flus.activity.MainActivity;
import com.cydetra.flus.activity.ShareActivity;
import com.cydetra.flus.host.BillingHost;
import com.cydetra.flus.host.Host;
import com.cydetra.flus.util.CDialog;

import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 17: wings bought (ending unpaid), earned by sharing and redeemed from a coupon. */
@RunWith(RobolectricTestRunner.class)
public class WingsTest {

	private JSONObject me;
	private MainActivity main;

	@Before
	public void setUp() {
		Host.up();
		// Clears the field, so a loading dialog kept in it by an earlier test is not picked up
		// here.
		Host.clear(CDialog.class, "m_loadingDialog");
		// nanoTime gives each test its own Facebook id, so its rewards and coupons are not mixed
		// with another member's on the backend.
		me = Host.member("fb_wi" + System.nanoTime(), "Yuna", "F");
		main = Host.openMain(me);
	}

	@Test
	public void buyEndsUnpaidThenShareAndCouponEachAddOnce() throws Exception {
		main.findViewById(R.id.btn_menu_item).performClick();
		ItemActivity item = (ItemActivity) Host.next(2000);
		assertEquals("20", num(item));
		item.findViewById(R.id.btn_item_10).performClick();
		Host.press(AlertDialog.BUTTON_POSITIVE);
		// Host.await retries until closePurchaseScreen gives a non-null value, i.e. until the
		// purchase screen could be closed, or 5 s pass.
		assertNotNull(Host.await(() -> BillingHost.closePurchaseScreen(item), 5000));
		Host.settle(500);
		assertTrue(Host.screen(item).contains("The purchase was cancelled."));
		// F is the failed state purchaseState reads; the count stays 20 on the screen and on the
		// backend.
		assertEquals("F", Host.await(() -> purchaseState(), 5000));
		assertEquals("20", num(item));
		assertEquals(20, wings());

		item.findViewById(R.id.btn_item_free).performClick();
		ShareActivity share = (ShareActivity) Host.next(2000);
		share.findViewById(R.id.btn_share_sms).performClick();
		assertNotNull(Host.await(() -> {
			// Only an intent of the SMS type ends the wait; any other started intent is taken off
			// the queue and ignored.
			Intent i = Host.nextIntent(0);	// the SMS app opens with the invitation
			return i != null && "vnd.android-dir/mms-sms".equals(i.getType()) ? i : null;
		}, 5000));
		share.findViewById(R.id.btn_share_sms).performClick();
		// A second SMS share must be refused with the already-received message, leaving 20 + 2 =
		// 22.
		assertNotNull(Host.await(() -> Host.dialog() != null && Host.screen(share).contains("already received"), 5000));
		assertEquals(22, wings());
		share.findViewById(R.id.btn_share_back).performClick();
		returnTo(item, share, 22);

		item.findViewById(R.id.btn_couponcode).performClick();
		CouponCodeActivity coupon = (CouponCodeActivity) Host.next(2000);
		assertEquals("10 wings have been added", redeem(coupon, "WELCOME10"));
		// The same code in lower case is refused as used, so codes match regardless of case.
		assertEquals("This coupon has already been used", redeem(coupon, "welcome10"));
		coupon.findViewById(R.id.btn_couponcode_back).performClick();
		returnTo(item, coupon, 32);
		assertEquals(32, wings());
	}

	@Test
	public void storePaidButNotSignedByTheAppsKeyIsRefused() throws Exception {
		main.findViewById(R.id.btn_menu_item).performClick();
		ItemActivity item = (ItemActivity) Host.next(2000);
		item.findViewById(R.id.btn_item_33).performClick();
		Host.press(AlertDialog.BUTTON_POSITIVE);
		// The store reports f0002 as paid, with a signature the app must reject rather than add
		// wings for.
		BillingServiceStandIn.markPurchased("f0002", "c2lnbmVkIGJ5IG5vYm9keQ==");
		assertNotNull(Host.await(() -> BillingHost.closePurchaseScreen(item), 5000));
		Host.settle(500);
		assertTrue(Host.screen(item).contains("The purchase was cancelled."));
		assertEquals("F", Host.await(() -> purchaseState(), 5000));
		assertEquals(20, wings());
	}

	@Test
	public void facebookShareIsNotTakenForALikeAndALikeEarnsOnce() throws Exception {
		main.findViewById(R.id.btn_menu_share).performClick();
		ShareActivity share = (ShareActivity) Host.next(2000);
		share.findViewById(R.id.btn_share_facebook).performClick();
		assertNotNull(Host.await(() -> wings() == 23, 5000));
		// The extra second gives a late like reward the chance to show; the count must still be
		// 23.
		Host.settle(1000);
		assertEquals(23, wings());
		share.findViewById(R.id.btn_share_like).performClick();
		assertNotNull(Host.await(() -> wings() == 26, 5000));
		// Two more clicks must not earn again; the count stays at 26.
		share.findViewById(R.id.btn_share_like).performClick();	// unlike: refused
		share.findViewById(R.id.btn_share_like).performClick();	// like again: refused
		assertNotNull(Host.await(() -> Host.dialog() != null && Host.screen(share).contains("already received"), 5000));
		assertEquals(26, wings());
	}

	@Test
	public void reviewEarnsOnceAndTheStoreComingBackIsNoLike() throws Exception {
		main.findViewById(R.id.btn_menu_share).performClick();
		ShareActivity share = (ShareActivity) Host.next(2000);
		share.findViewById(R.id.btn_share_review).performClick();
		Intent store = Host.nextIntent(5000);
		assertEquals("market://details?id=com.cydetra.flus", store.getDataString());
		assertNotNull(Host.await(() -> "25".equals(shown()), 5000));
		// Coming back from the store with RESULT_OK must not be taken for a like; the count stays
		// at 25.
		shadowOf(share).receiveResult(store, Activity.RESULT_OK, null);	// back from the store: not a like
		share.findViewById(R.id.btn_share_review).performClick();
		assertNotNull(Host.await(() -> Host.dialog() != null && Host.screen(share).contains("already received"), 5000));
		// On a second review the store still opens after the dialog, but the count stays 25.
		Host.press(AlertDialog.BUTTON_POSITIVE);	// the store still opens, without a reward
		assertEquals(store.getDataString(), Host.nextIntent(2000).getDataString());
		assertEquals(25, wings());
		assertEquals("25", shown());
	}

	/** The wing count the side menu shows. */
	private String shown() {
		return ((TextView) main.findViewById(R.id.txt_menu_item_num)).getText().toString();
	}

	@Test
	public void couponEmptyOrUnknownAddsNothing() throws Exception {
		CouponCodeActivity coupon = Host.open(CouponCodeActivity.class, new Intent());
		coupon.findViewById(R.id.btn_couponcode_confirm).performClick();
		Host.settle(1000);
		assertNull(Host.dialog());
		assertEquals("This coupon code is not valid", redeem(coupon, "NOSUCHCODE"));
		assertEquals(20, wings());
	}

	/** Types the code, confirms, and gives the message the app shows. */
	private static String redeem(CouponCodeActivity coupon, String code) {
		// A dialog left by a previous redeem is closed first, so the wait below finds the new one.
		if (Host.dialog() != null) {
			Host.press(AlertDialog.BUTTON_POSITIVE);
		}
		((EditText) coupon.findViewById(R.id.et_couponcode)).setText(code);
		coupon.findViewById(R.id.btn_couponcode_confirm).performClick();
		// Waits for an AlertDialog specifically; any other dialog keeps it waiting, up to 5 s.
		AlertDialog d = (AlertDialog) Host.await(() -> Host.dialog() instanceof AlertDialog ? Host.dialog() : null, 5000);
		return shadowOf(d).getMessage().toString();
	}

	/** Hands the closed screen's result back to the item shop, once the menu holds the new count. */
	private void returnTo(ItemActivity item, Activity done, int expected) {
		// Waits until the stored count reaches expected, then hands the finished screen's result
		// to the shop, since Robolectric does not deliver activity results by itself; the shop
		// must then show the new count.
		assertTrue(done.isFinishing());
		assertNotNull(Host.await(() -> com.cydetra.flus.util.PreferenceUtil.instance(main).itemNum() == expected, 5000));
		shadowOf(item).receiveResult(new Intent(item, done.getClass()), shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
		assertEquals(String.valueOf(expected), num(item));
	}

	private static String num(ItemActivity item) {
		return ((TextView) item.findViewById(R.id.txt_item_num)).getText().toString();
	}

	private int wings() throws Exception {
		// The backend's own count, read with the member's credentials, so it is checked apart from
		// what any screen shows.
		return Host.call("item/ITM_0010", new JSONObject().put("userseq", me.getString("userseq")).put("auth_key", me.getString("auth_key")))
				.getJSONObject("data").getInt("itemcnt");
	}

	/** The state the backend holds for my purchase (S started, F failed, E ended), as ITM_0020/0040 left it. */
	@SuppressWarnings("unchecked")
	private String purchaseState() throws Exception {
		// Reads the backend's private purchases map by reflection; each entry holds the member
		// sequence at index 0 and the state at index 2.
		java.lang.reflect.Field f = Host.backend.getClass().getDeclaredField("purchases");
		f.setAccessible(true);
		for (String[] p : ((Map<String, String[]>) f.get(Host.backend)).values()) {
			// Entries still at S are skipped, so this returns null while the purchase is open,
			// which keeps Host.await waiting, and the first other state of this member once it
			// ends.
			if (p[0].equals(me.getString("userseq")) && !"S".equals(p[2])) {
				return p[2];
			}
		}
		return null;
	}
}
