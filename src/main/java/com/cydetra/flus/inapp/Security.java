package com.cydetra.flus.inapp;

import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

/**
 * Checks that purchase data was signed by the app's Play billing key.
 */
public class Security {

	private static final String TAG = "IABUtil/Security";

	private static final String KEY_FACTORY_ALGORITHM = "RSA";
	private static final String SIGNATURE_ALGORITHM = "SHA1withRSA";

	/**
	 * True only when signature (base64) is a SHA1withRSA signature of signedData made with the
	 * private half of base64PublicKey (a base64 X.509 RSA public key). An empty or malformed key,
	 * data or signature gives false.
	 */
	public static boolean verifyPurchase(String base64PublicKey, String signedData, String signature) {
		// Empty input is rejected here and reported as missing data, before it reaches the
		// decoding and crypto calls.
		if (TextUtils.isEmpty(base64PublicKey) || TextUtils.isEmpty(signedData) || TextUtils.isEmpty(signature)) {
			Log.e(TAG, "Purchase verification failed: missing data.");
			return false;
		}
		try {
			byte[] decodedKey = Base64.decode(base64PublicKey, Base64.DEFAULT);
			PublicKey publicKey = KeyFactory.getInstance(KEY_FACTORY_ALGORITHM).generatePublic(new X509EncodedKeySpec(decodedKey));
			Signature sig = Signature.getInstance(SIGNATURE_ALGORITHM);
			sig.initVerify(publicKey);
			// The data is encoded as UTF-8 before verifying. It has to match the bytes that were
			// signed.
			sig.update(signedData.getBytes(Charset.forName("UTF-8")));
			if (sig.verify(Base64.decode(signature, Base64.DEFAULT))) {
				return true;
			}
			Log.e(TAG, "Signature verification failed.");
		} catch (IllegalArgumentException e) {
			Log.e(TAG, "Base64 decoding failed.", e);
		} catch (GeneralSecurityException e) {
			Log.e(TAG, "Invalid key or signature.", e);
		}
		return false;
	}
}
