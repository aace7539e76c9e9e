// Stand-in for the Samsung IAP library's helper: lists the seller's items and takes no payment (every payment ends unpaid).
package com.samsung.android.sdk.iap.lib.helper;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.samsung.android.sdk.iap.lib.listener.OnGetItemListener;
import com.samsung.android.sdk.iap.lib.listener.OnPaymentListener;
import com.samsung.android.sdk.iap.lib.vo.ErrorVo;
import com.samsung.android.sdk.iap.lib.vo.ItemVo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Answers come on the main thread after the call returns. */
public class SamsungIapHelper {

	/** Error code of a payment that was not made. */
	public static final int IAP_ERROR_PAYMENT_NOT_MADE = 1;

	private static SamsungIapHelper sInstance;
	/** The seller's item catalogue, in order; empty until a test or the host sets it. */
	private static final List<String> sItemIds = new ArrayList<String>();

	private final Handler mHandler = new Handler(Looper.getMainLooper());

	public static synchronized SamsungIapHelper getInstance(Context context, int mode) {
		if (sInstance == null) {
			sInstance = new SamsungIapHelper();
		}
		return sInstance;
	}

	/** Test/host-only: sets the seller's item catalogue. */
	public static synchronized void setItemList(String... itemIds) {
		sItemIds.clear();
		sItemIds.addAll(Arrays.asList(itemIds));
	}

	/** The catalogue's items numbered startNum to endNum (from 1). */
	public void getItemList(int startNum, int endNum, String itemType, int mode, final OnGetItemListener listener) {
		final ArrayList<ItemVo> items = new ArrayList<ItemVo>();
		synchronized (SamsungIapHelper.class) {
			for (int i = Math.max(startNum, 1); i <= endNum && i <= sItemIds.size(); i++) {
				items.add(new ItemVo(sItemIds.get(i - 1)));
			}
		}
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				listener.onGetItem(new ErrorVo(0, "Success"), items);
			}
		});
	}

	public void startPayment(String itemId, boolean showSuccessDialog, final OnPaymentListener listener) {
		// Always fails with no payment screen, unlike the library, which opens the store's
		// checkout.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				listener.onPayment(new ErrorVo(IAP_ERROR_PAYMENT_NOT_MADE, "The payment was not made."), null);
			}
		});
	}
}
