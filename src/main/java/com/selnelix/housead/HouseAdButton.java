/*
 * Shows a small ad button pinned to the bottom-right corner of a parent layout. It uses a
 * downloaded main ad when one is valid, and otherwise a random entry from a built-in pool of store
 * links with bundled images. LoadHouseAd builds the view, attaches it hidden and calls
 * showHouseAd, which picks the ad and reveals it with a slide-up animation after a short delay on
 * a handler shared by all instances. A tap clears the animation and opens a parental check. Only
 * when that check succeeds is the chosen link handed to Common.successAd.
 */
package com.selnelix.housead;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.selnelix.library.IParentalPopup;
import com.selnelix.library.ParentalPopup;
import com.selnelix.library.R;

import java.util.ArrayList;
import java.util.Random;

public class HouseAdButton extends RelativeLayout implements IParentalPopup {

	/**
	 * Downloaded ad data for the host package; whenever hasMainAds accepts it, its image and link
	 * take priority over the pool.
	 */
	private AdInfo mMainHouseAd; //main popup
	/**
	 * Built-in ads minus the host app's own listing, so the pool holds seven entries when the host
	 * is one of the eight apps and eight otherwise.
	 */
	private ArrayList<HouseAd> mHouseAdPool;
	private ImageView imageView;
	private Random mRandom = null;
	private Context mContext;
	/**
	 * Link reported after a successful parental check; only loadHouseAd assigns it, so it is set
	 * once showHouseAd has run.
	 */
	private Uri mUri;
	/**
	 * Static, so one handler is shared by every button; LoadHouseAd creates it on first use,
	 * before showHouseAd posts to it.
	 */
	private static Handler sHandler = null;
	private Animation slideUpAnim;

	HouseAdButton houseAdButton;

	private HouseAdButton(Context context) {
		super(context);
		mContext = context;
		loadFallbackHouseAds(context.getPackageName());
		loadMainHouseAds(context.getPackageName());
		init(context);
	}

	public HouseAdButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		loadFallbackHouseAds(context.getPackageName());
		loadMainHouseAds(context.getPackageName());
		init(context);
	}

	private void loadMainHouseAds(String packageName) {

		mMainHouseAd = GetAdUtil.getAdData(packageName);
	}

	private void loadFallbackHouseAds(String packageName) {
		mHouseAdPool = new ArrayList<HouseAd>();

		addFallbackHouseAd(packageName, "com.selnelix.toddlerpiano",
				R.drawable.ad_kids_piano);
		addFallbackHouseAd(packageName, "com.selnelix.puzzlefarmanimals",
				R.drawable.ad_farm_puzzle);
		addFallbackHouseAd(packageName, "com.selnelix.toddleranimalsounds",
				R.drawable.ad_animal_sounds);
		addFallbackHouseAd(packageName, "com.selnelix.kidsmusicinstruments",
				R.drawable.ad_music_instruments);
		addFallbackHouseAd(packageName, "com.selnelix.peekabooanimal",
				R.drawable.ad_peekaboo_animals);
		addFallbackHouseAd(packageName, "com.selnelix.photoalbum",
				R.drawable.ad_photo_album);
		addFallbackHouseAd(packageName, "com.selnelix.puzzleconstruction",
				R.drawable.ad_puzzle_construction);
		addFallbackHouseAd(packageName, "com.selnelix.puzzlekitchen",
				R.drawable.ad_puzzle_kitchen);
	}

	public boolean hasFallbackAds() {
		return mHouseAdPool.size() > 0;
	}

	public boolean hasMainAds() {
		return GetAdUtil.isPopupValid(mMainHouseAd);
	}

	private void addFallbackHouseAd(String packageName, String adPackageName,
			int imageResource) {
		// Skips the host app's own listing; the referrer names the host package as source and the
		// corner ad as campaign.
		if (!packageName.equals(adPackageName))
			mHouseAdPool.add(new HouseAd(Uri.parse("https://play.google.com/store/apps/details?id="
					+ adPackageName + "&referrer=utm_source%3D"
					+ packageName + "%26utm_campaign%3DrightCornerAd"), imageResource));
	}

	private void loadHouseAd() {

		if (hasMainAds()) {
			Log.i("had", "loadimg");
			mUri = Uri.parse(mMainHouseAd.PopupLink);
			// View.setBackground exists only from API level 16, so older devices use the
			// deprecated setBackgroundDrawable.
			if (Build.VERSION.SDK_INT < 16) {
				imageView.setBackgroundDrawable(new BitmapDrawable(getResources(), mMainHouseAd.PopupImage));
			} else {
				imageView.setBackground(new BitmapDrawable(getResources(), mMainHouseAd.PopupImage));
			}
		} else if (mHouseAdPool.size() > 0) {
			// nextInt(size) yields 0 to size-1, so with seven entries each has a one-in-seven
			// chance on every call.
			HouseAd houseAd = mHouseAdPool.get(mRandom.nextInt(mHouseAdPool.size()));
			mUri = houseAd.getPlayStoreLink();
			imageView.setBackgroundResource(houseAd.getmImageDrawable());
		}

	}

	/**
	 * Returns null and adds nothing to parentView when neither the pool nor the main ad has
	 * content; otherwise it attaches the button bottom-right with the corner-ad dimensions and a
	 * 10-pixel right margin.
	 */
	public static HouseAdButton LoadHouseAd(Context context, ViewGroup parentView) {
		HouseAdButton houseAdButton = new HouseAdButton(context);

		if (houseAdButton.hasFallbackAds() || houseAdButton.hasMainAds()) {
			if (sHandler == null)
				sHandler = new Handler();

			Resources r = context.getResources();
			int width = (int) r.getDimension(R.dimen.right_corner_ad_width);
			int height = (int) r.getDimension(R.dimen.right_corner_ad_height);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
			params.addRule(ALIGN_PARENT_BOTTOM);
			params.addRule(ALIGN_PARENT_RIGHT);
			params.rightMargin = 10;
			// Starts GONE so it stays hidden until the delayed runnable in showHouseAd makes it
			// visible and slides it in.
			houseAdButton.setVisibility(View.GONE);
			houseAdButton.setLayoutParams(params);

			parentView.addView(houseAdButton);
			houseAdButton.showHouseAd();
		} else
			houseAdButton = null;

		return houseAdButton;
	}

	private void init(Context context) {
		// Inflates into this layout itself, so iv_main is found as a child of the button.
		LayoutInflater.from(context).inflate(R.layout.popup_small_button, this, true);
		imageView = (ImageView) findViewById(R.id.iv_main);

		mRandom = new Random();
		slideUpAnim = AnimationUtils.loadAnimation(mContext, R.anim.old_slide_up);
		setAnimation(slideUpAnim);

		final HouseAdButton button = this;

		setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Stops the slide-up before the parental check opens; the check reports back
				// through onParentSuccess or onParentFailed.
				button.clearAnimation();
				new ParentalPopup(mContext, HouseAdButton.this).showParentalControl(0, true);
			}
		});

	}

	public void showHouseAd(){
		// Picks the ad again on every call, so repeated calls may show a different pool entry.
		loadHouseAd();
		final HouseAdButton button = this;
		// The reveal waits 300 ms and restarts the same slideUpAnim instance each time.
		sHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				button.setVisibility(View.VISIBLE);
				button.startAnimation(slideUpAnim);
			}
		}, 300);
	}

	public void hide(){
		clearAnimation();
		this.setVisibility(View.GONE);
	}

	@Override
	public void onParentSuccess(int chooser) {
		// The main ad's id is passed only when its popup was shown; mUri then holds its link, and
		// otherwise a fallback link, which counts for no ad id.
		if (hasMainAds())
			Common.successAd(mContext, mMainHouseAd.AdId, mUri);
		else
			Common.successAd(mContext, null, mUri);
	}

	/**
	 * A failed check leaves the button and its chosen link as they were.
	 */
	@Override
	public void onParentFailed(int chooser) {
	}
}
