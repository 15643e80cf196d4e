/*
 * Runs an activity that shows one full-screen ad picked at random from two bundled entries,
 * skipping the host app's own listing. Tapping the image opens its store link through an
 * ACTION_VIEW intent, and the close button finishes the activity.
 */
package com.selnelix.housead;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.selnelix.library.R;

import java.util.ArrayList;
import java.util.Random;

public class HouseAdFullScreenOld extends Activity {

	private ImageView fullScreenAd;
	private ImageView imgRight;
	private int adImgFile;
	private String fullVersionStoreLink;
	private String adStoreLink;
	private Uri mUri;

	private ArrayList<HouseAd> mHouseAdPool;
	private Random mRandom = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.old_house_ad_full_screen);
		mRandom = new Random();
		fullScreenAd = (ImageView)findViewById(R.id.btnFullScreenAd);
		// Must follow the findViewById above, because loading sets that image's background.
		LoadFullScreenAds(getPackageName());
		fullScreenAd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				showPlayStore(false);
			}
		});
		ImageButton exitBtn = (ImageButton)findViewById(R.id.btnClose);
		exitBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) { 
				HouseAdFullScreenOld.this.finish(); 
			}
		});
	}
	
	private void showPlayStore(Boolean fullVersion){
		startActivity(new Intent(Intent.ACTION_VIEW, mUri));
	}
	
	private void LoadFullScreenAds(String packageName){
		mHouseAdPool = new ArrayList<HouseAd>();
		
		addFullScreenAd(packageName, "com.selnelix.toddleranimalsounds", R.drawable.fullscreen_ad_animal_sounds);
		addFullScreenAd(packageName, "com.selnelix.kidsmusicinstruments", R.drawable.fullscreen_ad_musical_instruments);
		
		// When the host is one of the two listed apps the pool has one entry, otherwise two, so
		// the image varies only outside those two apps.
		if (mHouseAdPool.size() > 0){
			HouseAd houseAd = mHouseAdPool.get(mRandom.nextInt(mHouseAdPool.size()));
			fullScreenAd.setBackgroundResource(houseAd.getmImageDrawable());
			mUri = houseAd.getPlayStoreLink();
		}
	}
	
	private void addFullScreenAd(String packageName, String adPackageName, int imageResource){ 
		// Unlike the dialog classes, the referrer tags this ad as utm_medium rather than
		// utm_campaign.
		if (!packageName.equals(adPackageName))
			mHouseAdPool.add(new HouseAd(Uri.parse("https://play.google.com/store/apps/details?id="
					+ adPackageName + "&referrer=utm_source%3D" + packageName
					+ "%26utm_medium%3DfullScreenAd"), imageResource));
	}

}
