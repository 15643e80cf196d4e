/*
 * Shows a dialog that asks for the sum of two random numbers and reports the outcome to an
 * IParentalPopup along with the caller's id. Each call picks new numbers, and its own click
 * listeners capture that call's expected answer.
 */
package com.selnelix.library;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.util.Random;

/**
 * Parental gate: asks a sum of two two-digit numbers, new each time, that a small child can't
 * answer. The right answer calls onParentSuccess; a wrong or empty answer or a cancel calls
 * onParentFailed.
 */
public class ParentalPopup {
	private Context mContext;
	private IParentalPopup mCallback;
	private Random mRandom = new Random();

	public ParentalPopup(Context context, IParentalPopup callback) {
		mContext = context;
		mCallback = callback;
	}

	/**
	 * cancelable decides whether back or a touch outside may close the dialog; closing it that way
	 * reaches onCancel and counts as a failure.
	 */
	public void showParentalControl(final int id, boolean cancelable) {
		// nextInt(40) gives 0 to 39, so each addend is 10 to 49 and the sum is 20 to 98; for 23
		// and 41 the user must type 64.
		int a = 10 + mRandom.nextInt(40);
		int b = 10 + mRandom.nextInt(40);
		// Kept as text so the typed answer can be compared as a string.
		final String sum = String.valueOf(a + b);

		View view = LayoutInflater.from(mContext).inflate(R.layout.parental_popup, null);
		((TextView) view.findViewById(R.id.parental_question))
				.setText(mContext.getString(R.string.parental_question, a, b));
		final EditText answer = (EditText) view.findViewById(R.id.parental_answer);

		new AlertDialog.Builder(mContext)
				.setTitle(R.string.parental_title)
				.setView(view)
				.setCancelable(cancelable)
				.setPositiveButton(R.string.parental_ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Trimmed so spaces around the digits still pass; any other text, an empty
						// field included, calls onParentFailed.
						if (sum.equals(answer.getText().toString().trim()))
							mCallback.onParentSuccess(id);
						else
							mCallback.onParentFailed(id);
					}
				})
				.setNegativeButton(R.string.parental_cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						mCallback.onParentFailed(id);
					}
				})
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						// A cancel reports failure just as the negative button does, so the caller
						// always hears back.
						mCallback.onParentFailed(id);
					}
				})
				.show();
	}
}
