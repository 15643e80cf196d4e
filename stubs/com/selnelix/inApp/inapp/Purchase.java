package com.selnelix.inApp.inapp;

/**
 * Stand-in for the billing helper's record of one purchase (see IabHelper).
 */
public class Purchase {
	private String mSku;

	public Purchase(String sku) {
		mSku = sku;
	}

	public String getSku() {
		return mSku;
	}
}
