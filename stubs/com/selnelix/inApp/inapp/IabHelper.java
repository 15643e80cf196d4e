package com.selnelix.inApp.inapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the store's in-app billing helper: the store's billing service can't be had here.
 * It answers unpaid: the inventory holds no purchase and every purchase flow ends unbought. Nothing
 * here or in the app can change that; only the tests set its private state to paid (by reflection),
 * and what was bought then stays in the inventory for later queries until the test resets it.
 */
public class IabHelper {
	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int IABHELPER_USER_CANCELLED = -1005;

	private static boolean sPurchasesSucceed = false;
	private static final Set<String> sOwnedSkus = new HashSet<String>();

	private int mRequestCode = -1;
	private String mPurchasingSku;
	private OnIabPurchaseFinishedListener mPurchaseListener;

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase purchase);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inventory);
	}

	/** Sets up billing and answers the inventory query at once. */
	public IabHelper(Context context, String base64PublicKey, QueryInventoryFinishedListener listener,
			boolean debug) {
		listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK),
				new Inventory(sOwnedSkus));
	}

	/** There is no store screen to show, so the flow ends at once as its result would. */
	public void launchPurchaseFlow(Activity act, String sku, int requestCode,
			OnIabPurchaseFinishedListener listener, String extraData) {
		mRequestCode = requestCode;
		mPurchasingSku = sku;
		mPurchaseListener = listener;
		handleActivityResult(requestCode, sPurchasesSucceed ? Activity.RESULT_OK : Activity.RESULT_CANCELED, null);
	}

	/** Returns false for a result that belongs to no purchase flow of this helper. */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode != mRequestCode || mPurchaseListener == null)
			return false;
		OnIabPurchaseFinishedListener listener = mPurchaseListener;
		mPurchaseListener = null;
		if (resultCode == Activity.RESULT_OK && sPurchasesSucceed) {
			sOwnedSkus.add(mPurchasingSku);
			listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK),
					new Purchase(mPurchasingSku));
		} else {
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_USER_CANCELLED), null);
		}
		return true;
	}
}
