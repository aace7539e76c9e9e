// Stand-in for the Play billing service (IInAppBillingService) on the device: billing supported, nothing owned, and every purchase ends unpaid unless a test marks it paid.
package com.android.vending.billing;

import android.app.Activity;
import android.app.Instrumentation.ActivityResult;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Holds the purchases made through it (owned until consumed). The buy intent opens its purchase
 * screen (action PURCHASE, package com.android.vending, which nothing on the host shows); the
 * screen's result, handed back to the app by the host, is given by purchaseScreen.
 */
public class BillingServiceStandIn extends IInAppBillingService.Stub {

	public static final String ACTION_PURCHASE = "com.android.vending.billing.PURCHASE";

	private static final int RESULT_OK = 0;
	private static final int RESULT_USER_CANCELED = 1;
	private static final int RESULT_BILLING_UNAVAILABLE = 3;
	private static final int RESULT_ITEM_ALREADY_OWNED = 7;
	private static final int RESULT_ITEM_NOT_OWNED = 8;

	private static BillingServiceStandIn sCurrent;

	private final Context mContext;
	/** Owned purchases, by SKU. */
	private final Map<String, Owned> mOwned = new LinkedHashMap<String, Owned>();
	/** SKUs a test marked paid, with the signature their purchase data is to come with. */
	private final Map<String, String> mPaid = new HashMap<String, String>();
	private int mOrders;

	private static class Owned {
		String packageName;
		String purchaseData;
		String signature;
		String token;
	}

	/** A new service with nothing owned; it becomes the one markPurchased and purchaseScreen act on. */
	public BillingServiceStandIn(Context context) {
		mContext = context;
		sCurrent = this;
	}

	/**
	 * Test-only: the next purchase of sku is paid; its purchase data comes back with the given
	 * signature (the app's own key check still refuses one not made by its key).
	 */
	public static void markPurchased(String sku, String signature) {
		synchronized (sCurrent) {
			sCurrent.mPaid.put(sku, signature);
		}
	}

	/**
	 * The result the purchase screen of a buy intent closes with: RESULT_CANCELED with
	 * RESPONSE_CODE 1 (user cancelled), or, for a SKU a test marked paid, RESULT_OK with the
	 * purchase data and signature, the item then being owned until consumed.
	 */
	public static ActivityResult purchaseScreen(Intent screen) {
		return sCurrent.closeScreen(screen);
	}

	private synchronized ActivityResult closeScreen(Intent screen) {
		String sku = screen.getStringExtra("sku");
		String signature = mPaid.remove(sku);
		Intent data = new Intent();
		if (signature == null) {
			data.putExtra("RESPONSE_CODE", RESULT_USER_CANCELED);
			return new ActivityResult(Activity.RESULT_CANCELED, data);
		}
		Owned o = new Owned();
		o.packageName = screen.getStringExtra("packageName");
		o.token = "token." + o.packageName + "." + sku + "." + (++mOrders);
		Map<String, Object> purchase = new LinkedHashMap<String, Object>();
		purchase.put("orderId", "order." + mOrders);
		purchase.put("packageName", o.packageName);
		purchase.put("productId", sku);
		purchase.put("purchaseTime", System.currentTimeMillis());
		purchase.put("purchaseState", 0);
		purchase.put("developerPayload", screen.getStringExtra("developerPayload"));
		purchase.put("purchaseToken", o.token);
		o.purchaseData = new JSONObject(purchase).toString();
		o.signature = signature;
		mOwned.put(sku, o);
		data.putExtra("RESPONSE_CODE", RESULT_OK);
		data.putExtra("INAPP_PURCHASE_DATA", o.purchaseData);
		data.putExtra("INAPP_DATA_SIGNATURE", o.signature);
		return new ActivityResult(Activity.RESULT_OK, data);
	}

	@Override
	public int isBillingSupported(int apiVersion, String packageName, String type) {
		// Only "inapp" is supported here, so "subs" gives 3, whereas Play supports subscriptions
		// from API version 3.
		return apiVersion >= 3 && "inapp".equals(type) ? RESULT_OK : RESULT_BILLING_UNAVAILABLE;
	}

	@Override
	public synchronized Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
		Bundle b = new Bundle();
		if (mOwned.containsKey(sku)) {
			b.putInt("RESPONSE_CODE", RESULT_ITEM_ALREADY_OWNED);
			return b;
		}
		Intent screen = new Intent(ACTION_PURCHASE).setPackage("com.android.vending")
				.putExtra("packageName", packageName)
				.putExtra("sku", sku)
				.putExtra("developerPayload", developerPayload);
		b.putInt("RESPONSE_CODE", RESULT_OK);
		b.putParcelable("BUY_INTENT", PendingIntent.getActivity(mContext, 0, screen,
				PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
		return b;
	}

	@Override
	public synchronized Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
		// Type and continuation token are ignored: every owned item of the package comes back in
		// one page, while Play lists only items of the given type.
		ArrayList<String> skus = new ArrayList<String>();
		ArrayList<String> purchaseData = new ArrayList<String>();
		ArrayList<String> signatures = new ArrayList<String>();
		for (Map.Entry<String, Owned> e : mOwned.entrySet()) {
			if (e.getValue().packageName.equals(packageName)) {
				skus.add(e.getKey());
				purchaseData.add(e.getValue().purchaseData);
				signatures.add(e.getValue().signature);
			}
		}
		Bundle b = new Bundle();
		b.putInt("RESPONSE_CODE", RESULT_OK);
		b.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
		b.putStringArrayList("INAPP_PURCHASE_DATA_LIST", purchaseData);
		b.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
		return b;
	}

	@Override
	public synchronized int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
		for (Iterator<Owned> it = mOwned.values().iterator(); it.hasNext();) {
			Owned o = it.next();
			if (o.token.equals(purchaseToken) && o.packageName.equals(packageName)) {
				it.remove();
				return RESULT_OK;
			}
		}
		return RESULT_ITEM_NOT_OWNED;
	}
}
