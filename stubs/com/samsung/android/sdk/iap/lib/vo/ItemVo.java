// Stand-in for the Samsung IAP library's item value: an item of the seller's catalogue.
package com.samsung.android.sdk.iap.lib.vo;

/**
 * Holds only the id; the library's item has price and title too.
 */
public class ItemVo {

	private String mItemId;

	public ItemVo() {
	}

	public ItemVo(String itemId) {
		mItemId = itemId;
	}

	public String getItemId() {
		return mItemId;
	}
}
