/*
 * Decides when to show a two-step "rate this app" dialog and records the user's answers. A launch
 * counter and an opt-out flag live in a private SharedPreferences file: IncreaseStartCounter bumps
 * and saves the counter, and ShowRatePopup reads both values back to decide whether to show
 * anything. The first dialog's "Yes" opens a second dialog with one of four randomly chosen body
 * texts. That dialog either opts the user out and opens the app's store page, opts out silently,
 * or defers. When analytics is enabled, each dialog shown and each button pressed is sent as an
 * analytics event.
 */
package com.selnelix.com.selnelix.rateutilities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Log;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.selnelix.analytics.AnalyticsTrackers;
import com.selnelix.library.R;

import java.util.Random;

/**
 * Create one instance per screen that may show the popup. The counter and the opt-out flag are
 * shared with every other instance through the preferences file.
 */
public class RatePopup {
	/**
	 * The popup shows whenever the stored counter is a multiple of this value.
	 */
	private final static int TIME_BETWEEN_POPUP = 5;
	/**
	 * A second trigger: the counter is exactly this value. Together with the rule above, the popup
	 * shows at counts 0, 2, 5, 10, 15 and so on.
	 */
	private final static int TIME_AFTER_PURCHASE = 2;	
	private static final String RATE_APP_COUNTER = "NoAppStarted";
	public static final String RATE_APP_SETTINGS = "RateAppSettings";
	/**
	 * Preference key for the flag that both "rate" and "never" set. Once it is true, ShowRatePopup
	 * shows nothing.
	 */
	private static final String USER_OPTED_OUT = "UserOptedOut";	
	
	
	private Context mContext; 
	private boolean userOptedOut;
	/**
	 * In-memory copy of the counter. IncreaseStartCounter adds to this copy and writes it back, so
	 * it must match the stored value; the constructor and ShowRatePopup reload it.
	 */
	private int startCounter;
	private SharedPreferences mSharedPreferences;	
	private Activity mActivity;
	private boolean mUseAnalytics;
	 
	
	/**
	 * String resource ids for the second dialog's body. reviewStringId below records which index
	 * was shown last, so the analytics labels can tie each answer to its text.
	 */
	private int[] reviewBodyTexts;
	private int reviewStringId;

	/**
	 * Loads the counter and opt-out flag and fills the text table. It also initialises the
	 * analytics registry that the click handlers later reach through getInstance. The activity may
	 * be null.
	 */
	public RatePopup(Context context, boolean useAnalytics, Activity activity) {
		
		mContext = context;
		mSharedPreferences =  context.getSharedPreferences(RATE_APP_SETTINGS, Context.MODE_PRIVATE);
		startCounter = mSharedPreferences.getInt(RATE_APP_COUNTER, 0);
		userOptedOut = mSharedPreferences.getBoolean(USER_OPTED_OUT, false);
		mUseAnalytics = useAnalytics;
		mActivity = activity;
		
		// Must run before GetReviewString, which indexes this array.
		LoadReviewStrings();	
		
		//Google Analytics
		AnalyticsTrackers.initialize(context);
		
	}
	
	private void LoadReviewStrings() {
		reviewBodyTexts = new int[4];
		reviewBodyTexts[0] =  R.string.ratePopUpSecondBody_1;
		reviewBodyTexts[1] =  R.string.ratePopUpSecondBody_2;
		reviewBodyTexts[2] =  R.string.ratePopUpSecondBody_3;
		reviewBodyTexts[3] =  R.string.ratePopUpSecondBody_4;
	 
	}
	
	private int GetReviewString(){
		Random rand = new Random();
		// nextInt(4) returns 0 to 3, so the index is always in range. A new text is picked each
		// time the second dialog opens.
		reviewStringId = rand.nextInt(reviewBodyTexts.length);
		return reviewBodyTexts[reviewStringId];
	}
	

	public void ShowRatePopup() {
		// Reloads from preferences so counts saved by other instances are seen.
		startCounter = GetStartCounter();
		
		Log.i ("RateLog", "startCounter " + startCounter);
		
		// For example, a counter of 10 passes (10 % 5 == 0), 2 passes by equality, and 7 shows
		// nothing. The opt-out flag is read fresh from preferences.
		if (!UserOptedOut()
			&& (startCounter == TIME_AFTER_PURCHASE
					|| startCounter % TIME_BETWEEN_POPUP == 0)) {
		
			// Analytics
			if (mUseAnalytics){
				Tracker t = AnalyticsTrackers.getInstance().get(
						AnalyticsTrackers.Target.APP);

				t.send(new HitBuilders.EventBuilder().setCategory("RatePopUp")
						.setAction("First dialog").setLabel("Show")
						.setValue(0).build());
			}

			// MessageBox
			AlertDialog.Builder builder;
			// Uses the activity when one was given, otherwise the constructor's context.
			if (mActivity != null) {
				builder = new AlertDialog.Builder(mActivity);
			} else
				builder = new AlertDialog.Builder(mContext);

			builder.setTitle(R.string.ratePopUpFirstHeader);
			builder.setMessage(R.string.ratePopUpFirstBody);

			// Positive
			builder.setPositiveButton(R.string.ratePopUpFirstYes,
					new DialogInterface.OnClickListener() {

						// "Yes" here does not opt the user out; it only opens the second dialog.
						@Override
						public void onClick(DialogInterface dialog, int id) {
							// Analytics
							if (mUseAnalytics){
								Tracker t = AnalyticsTrackers.getInstance().get(
										AnalyticsTrackers.Target.APP);

								t.send(new HitBuilders.EventBuilder()
										.setCategory("RatePopUp")
										.setAction("First dialog")
										.setLabel("Yes").setValue(1).build());
							}

							// MessageBox
							AlertDialog.Builder builder;
							if (mActivity != null) {
								builder = new AlertDialog.Builder(mActivity);
							} else
								builder = new AlertDialog.Builder(mContext);

							// Choosing the text also stores its index, which the three button
							// labels below append.
							builder.setMessage(GetReviewString());

							// Positive
							builder.setPositiveButton(R.string.ratePopUpSecondYes,
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog, int id) {

											// Analytics
											if (mUseAnalytics){
												Tracker t = AnalyticsTrackers
														.getInstance()
														.get(AnalyticsTrackers.Target.APP);

												t.send(new HitBuilders.EventBuilder()
														.setCategory(
																"RatePopUp")
														.setAction(
																"Second dialog")
														.setLabel(
																"Rate_text_"
																		+ reviewStringId)
														.setValue(1).build());
											}

											// Change the settings, not to show the
											// pop up again

											SharedPreferences.Editor edit = mSharedPreferences
													.edit();
											// commit writes synchronously, so the flag is saved
											// before the store page opens.
											edit.putBoolean(USER_OPTED_OUT, true);
											edit.commit();

											// Show the Google Market
											Intent intent = new Intent(
													Intent.ACTION_VIEW);
											// Store page URL for this app's package, with referrer
											// parameters naming the popup as the source.
											intent.setData(Uri
													.parse("https://play.google.com/store/apps/details?id="
															+ mContext
																	.getPackageName()
															+ "&referrer=utm_source%3DRateApp%26utm_medium%3DratePopUp"));
											mContext.startActivity(intent);

										}
									});

							// Negative
							builder.setNegativeButton(R.string.ratePopUpSecondNever,
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog, int id) {

											// Analytics
											if (mUseAnalytics){
												Tracker t = AnalyticsTrackers
														.getInstance()
														.get(AnalyticsTrackers.Target.APP);

												t.send(new HitBuilders.EventBuilder()
														.setCategory(
																"RatePopUp")
														.setAction(
																"Second dialog")
														.setLabel(
																"Never_text_"
																		+ reviewStringId)
														.setValue(0).build());
											}

											// Change the settings, not to show the
											// pop up again

											SharedPreferences.Editor edit = mSharedPreferences
													.edit();
											edit.putBoolean(USER_OPTED_OUT, true);
											edit.commit();
											// "Never" opts out just like "rate", but opens
											// nothing.
											dialog.dismiss();

										}
									});

							// Neutral
							builder.setNeutralButton(R.string.ratePopUpSecondNo,
									new DialogInterface.OnClickListener() {
										// "Later" only logs the choice. The flag stays false, so
										// the popup returns at the next count that meets the
										// trigger rule.
										@Override
										public void onClick(
												DialogInterface dialog, int id) {
											// Analytics
											if (mUseAnalytics){
												Tracker t = AnalyticsTrackers
														.getInstance()
														.get(AnalyticsTrackers.Target.APP);

												t.send(new HitBuilders.EventBuilder()
														.setCategory(
																"RatePopUp")
														.setAction(
																"Second dialog")
														.setLabel(
																"Later_text_"
																		+ reviewStringId)
														.setValue(0).build());
											}

										}
									});

							AlertDialog dialogSecond = builder.create();
							dialogSecond.show();
						}
					});

			// Negative
			builder.setNegativeButton(R.string.ratePopUpFirstNo,
					new DialogInterface.OnClickListener() {
						// "No" only dismisses the dialog. With no opt-out, the popup comes back on
						// a later qualifying count.
						@Override
						public void onClick(DialogInterface dialog, int id) {
							// Analytics
							if (mUseAnalytics){
								Tracker t = AnalyticsTrackers.getInstance().get(
										AnalyticsTrackers.Target.APP);

								t.send(new HitBuilders.EventBuilder()
										.setCategory("RatePopUp")
										.setAction("First dialog").setLabel("No")
										.setValue(0).build());
							}

							dialog.dismiss();

						}
					});

			AlertDialog dialog = builder.create();
			dialog.show();
		}
	}


	/**
	 * Reads preferences directly, so it reflects the last commit from any instance.
	 */
	public int GetStartCounter() {
		return mSharedPreferences.getInt(RATE_APP_COUNTER, 0);
	}

	private boolean UserOptedOut() {
		return mSharedPreferences.getBoolean(USER_OPTED_OUT, false);
	}

	/**
	 * Adds one to the loaded value and saves it. For example, a stored 4 becomes 5, and the next
	 * ShowRatePopup call shows the popup.
	 */
	public void IncreaseStartCounter() {
		startCounter++;

		SharedPreferences.Editor edit = mSharedPreferences.edit();
		edit.putInt(RATE_APP_COUNTER, startCounter);
		edit.commit();
	}

}
