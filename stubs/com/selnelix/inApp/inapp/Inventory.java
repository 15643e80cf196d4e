package com.selnelix.inApp.inapp;

import java.util.Set;

/**
 * Stand-in for the billing helper's inventory: the skus the account owns (see IabHelper).
 */
public class Inventory {
	private Set<String> mOwnedSkus;

	public Inventory(Set<String> ownedSkus) {
		mOwnedSkus = ownedSkus;
	}

	/** Returns null when the sku is not owned. */
	public Purchase getPurchase(String sku) {
		return mOwnedSkus.contains(sku) ? new Purchase(sku) : null;
	}
}
