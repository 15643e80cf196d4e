/*
 * Builds the home screen: styles its labels with the activity typeface and wires buttons for
 * unlocking, more apps and the two puzzle lists. Purchase state hides the unlock label both when
 * the view is built and on each resume, and each resume also restarts the main music and loads a
 * house ad button into the root view.
 */
package com.selnelix.puzzlekitchen.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnelix.housead.HouseAdButton;
import com.selnelix.library.IParentalPopup;
import com.selnelix.puzzlekitchen.R;

public class HomeFragment extends BaseFragment
{

	public View mView;
	RelativeLayout numPadLayout;
	private TextView unlocks;
	final String TAG = "HomeFragment";

	private HouseAdButton mHouseAdButton = null;
	
	@SuppressWarnings("deprecation")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		mView = inflater.inflate(R.layout.fragment_home, container, false);
		
		

		unlocks = (TextView) mView.findViewById(R.id.idUnlocks);
		unlocks.setTypeface(mActivity.mFace);

		TextView moreApp = (TextView) mView.findViewById(R.id.idMoreApp);
		moreApp.setTypeface(mActivity.mFace);

	    numPadLayout = (RelativeLayout) mView.findViewById(R.id.idNumberPadLayout);
		// Tapping the number pad layout hides it.
		numPadLayout.setOnClickListener(new View.OnClickListener() {
		    @Override
		    public void onClick(View v) {
		    	   numPadLayout.setVisibility(View.GONE);

		    }
		});		
		//OnClick  LOCK: for purchase
		if (mActivity.isPurchased== true)
			unlocks.setVisibility(View.GONE);
		else
		{
			// Only when nothing is purchased does the label get a listener, which opens the
			// purchase dialog with "Main menu" as its argument.
			unlocks.setOnClickListener(new View.OnClickListener()
			{
	
				@Override
				public void onClick(View v) {
					mActivity.purchaseDialog("Main menu");	
				}
			});
		}
		moreApp.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The store search opens only after the parental gate succeeds; a failed gate does
				// nothing.
				mActivity.showParentalGate(new IParentalPopup() {
					
					@Override
					public void onParentSuccess(int chooser) {
						startActivity(new Intent(
								Intent.ACTION_VIEW,
								Uri.parse("market://search?q=pub:Sample+Studio")));			
					}

					@Override
					public void onParentFailed(int chooser) {
						
					}
				});
			
			}
			});
		
		View select_single_button  = mView.findViewById(R.id.select_single_button);
		select_single_button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Both buttons push the same list fragment; mIsSingleList, set before pushing,
				// picks single or multi puzzles.
				PuzzleListFragment listFragment = new PuzzleListFragment();
				listFragment.mIsSingleList = true;
				mActivity.pushFragments(listFragment, true, true);
			}
		});
		
		View select_multi_button  = mView.findViewById(R.id.select_multi_button);
		select_multi_button.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						PuzzleListFragment listFragment = new PuzzleListFragment();
						listFragment.mIsSingleList = false;
						mActivity.pushFragments(listFragment, true, true);
					}
				});
	
	
		return mView;
	}






	@SuppressWarnings("deprecation")
	@Override
	public void onResume()
	{
		super.onResume();

		// The purchase check repeats here, so a purchase made while this screen was away hides the
		// unlock label.
		mActivity.playMainMusic();

		//Lock: on purchase
		if (mActivity.isPurchased == true)
			unlocks.setVisibility(View.GONE);
		
		
		mHouseAdButton = HouseAdButton.LoadHouseAd(getContext(), (ViewGroup) mView);
	
}

	@Override
	public void onPause()
	{
		super.onPause();

	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();

	}
}
