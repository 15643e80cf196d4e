package com.selnelix.inApp.inapp;

/**
 * Stand-in for the billing helper's result of an operation (see IabHelper).
 */
public class IabResult {
	private int mResponse;

	public IabResult(int response) {
		mResponse = response;
	}

	public boolean isFailure() {
		return mResponse != IabHelper.BILLING_RESPONSE_RESULT_OK;
	}
}
