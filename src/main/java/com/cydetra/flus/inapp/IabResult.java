package com.cydetra.flus.inapp;

/**
 * The outcome of a billing operation: a Play billing response code (0 = OK) or one of IabHelper's
 * own negative codes, with a message.
 */
public class IabResult {

	private final int mResponse;
	private final String mMessage;

	IabResult(int response, String message) {
		mResponse = response;
		mMessage = message;
	}

	/**
	 * Only 0 is success. Every other code, positive from the service or negative from IabHelper,
	 * is a failure.
	 */
	public boolean isSuccess() {
		return mResponse == IabHelper.BILLING_RESPONSE_RESULT_OK;
	}

	public boolean isFailure() {
		return !isSuccess();
	}

	@Override
	public String toString() {
		return "IabResult: " + mMessage + " (response " + mResponse + ")";
	}
}
