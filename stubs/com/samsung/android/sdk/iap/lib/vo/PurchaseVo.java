// Stand-in for the Samsung IAP library's purchase value (the stand-in makes no payments, so none is ever filled in).
package com.samsung.android.sdk.iap.lib.vo;

public class PurchaseVo {

	private String mPurchaseId;

	public String getPurchaseId() {
		return mPurchaseId;
	}
}
