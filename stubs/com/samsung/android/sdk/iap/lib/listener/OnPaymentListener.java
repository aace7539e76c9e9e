// Stand-in for the Samsung IAP library's payment callback.
package com.samsung.android.sdk.iap.lib.listener;

import com.samsung.android.sdk.iap.lib.vo.ErrorVo;
import com.samsung.android.sdk.iap.lib.vo.PurchaseVo;

public interface OnPaymentListener {

	/** purchaseVo is null when the payment was not made (error code not 0). */
	void onPayment(ErrorVo errorVo, PurchaseVo purchaseVo);
}
