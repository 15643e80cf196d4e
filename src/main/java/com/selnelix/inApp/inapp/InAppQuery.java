package com.selnelix.inApp.inapp;

/**
 * Maps the billing helper's answers for one sku to the app's two callbacks.
 */
public class InAppQuery {

	public interface IInAppQuery {
		void fullVersionPurchased(Purchase purchase);

		void purchaseReset();
	}

	/**
	 * A successful purchase of the sku reports it bought; a failed one or another sku changes
	 * nothing.
	 */
	public static IabHelper.OnIabPurchaseFinishedListener getIabPurchaseFinishedListener(
			final String sku, final IInAppQuery callback) {
		return new IabHelper.OnIabPurchaseFinishedListener() {
			@Override
			public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
				if (result.isFailure() || purchase == null || !sku.equals(purchase.getSku()))
					return;
				callback.fullVersionPurchased(purchase);
			}
		};
	}

	/**
	 * The inventory tells whether the sku is owned: owned reports it bought, not owned resets it.
	 * A failed query changes nothing.
	 */
	public static IabHelper.QueryInventoryFinishedListener getQueryInventoryFinishedListener(
			final String sku, final IInAppQuery callback) {
		return new IabHelper.QueryInventoryFinishedListener() {
			@Override
			public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
				if (result.isFailure())
					return;
				Purchase purchase = inventory.getPurchase(sku);
				if (purchase != null)
					callback.fullVersionPurchased(purchase);
				else
					callback.purchaseReset();
			}
		};
	}
}
