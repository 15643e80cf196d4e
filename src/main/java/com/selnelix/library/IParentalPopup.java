package com.selnelix.library;

/**
 * Receives the answer of the parental gate; id is the one given to showParentalControl.
 */
public interface IParentalPopup {
	void onParentSuccess(int id);

	void onParentFailed(int id);
}
