/*
 * Parses the purchase JSON once in the constructor and keeps the fields IabHelper and callers
 * read, along with the raw JSON and signature.
 */
package com.cydetra.flus.inapp;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A purchase as the billing service reports it: its signed JSON data and the signature over it.
 */
public class Purchase {

	private final String mItemType;
	private final String mSku;
	private final String mDeveloperPayload;
	private final String mToken;
	private final String mOriginalJson;
	private final String mSignature;

	Purchase(String itemType, String jsonPurchaseInfo, String signature) throws JSONException {
		// Throws JSONException for text that is not a JSON object; missing keys read as empty
		// strings through optString, not null.
		JSONObject o = new JSONObject(jsonPurchaseInfo);
		mItemType = itemType;
		mSku = o.optString("productId");
		mDeveloperPayload = o.optString("developerPayload");
		mToken = o.optString("purchaseToken");
		// Kept verbatim, since the signature covers these exact characters.
		mOriginalJson = jsonPurchaseInfo;
		mSignature = signature;
	}

	String getItemType() {
		return mItemType;
	}

	String getToken() {
		return mToken;
	}

	public String getSku() {
		return mSku;
	}

	public String getDeveloperPayload() {
		return mDeveloperPayload;
	}

	public String getOriginalJson() {
		return mOriginalJson;
	}

	public String getSignature() {
		return mSignature;
	}
}
