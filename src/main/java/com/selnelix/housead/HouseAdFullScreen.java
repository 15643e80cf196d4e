/*
 * Presents a full-screen dialog ad whose panel fills the screen minus margins while keeping the
 * image's aspect ratio. It shows either a downloaded ad image or a random bundled one. Opening
 * plays a delayed fade-in of the backdrop, then slides the panel in and schedules a close after
 * five seconds. Tapping the panel clears a static flag that stops that auto-close and opens a
 * parental check. On success the dialog is dismissed and the chosen link is passed to
 * Common.successAd; the close icon and the auto-close both go through the animated cancel.
 */
package com.selnelix.housead;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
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

public class HouseAdFullScreen extends Dialog implements IParentalPopup {

	private ArrayList<HouseAd> mHouseAdPool;
	private AdInfo mMainHouseAd;
	private Context mContext;
	private Random mRandom = null;
	private Uri mUri;
	/**
	 * True while the bundled pool supplies image and link; cleared only when the caller says a
	 * downloaded full-screen ad is available.
	 */
	private boolean localHouseAd = true;
	
	private RelativeLayout la_advertise;
	private ImageView iv_close;
	
	/**
	 * Created when the class loads, so it binds to the looper of the thread that first uses this
	 * class.
	 */
	private static Handler sHandler = new Handler();

	/**
	 * Static, so it is shared by every dialog: false means a panel tap is awaiting a parental
	 * check and the five-second auto-close must not fire; both parental callbacks set it back to
	 * true.
	 */
	private static boolean mCloseFlag = true;
	private View topView;
	private View mainView;
	
	public HouseAdFullScreen(Context context, boolean urlHouseAdAvailable) {
		super(context, R.style.BaseDialogTheme);
		// Stretches the dialog window to fill the screen before the content is set.
		getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		setContentView(R.layout.popup_full_screen);
		mContext = context;
		mRandom = new Random();

		loadFallbackHouseAds(context.getPackageName());
		// When true, the downloaded ad replaces the pool for both image and link, and its image
		// also sizes the panel below.
		if (urlHouseAdAvailable) {
			localHouseAd = false;
			loadMainHouseAds(context.getPackageName());
		}

		if (sHandler == null)
			sHandler = new Handler();

		la_advertise = (RelativeLayout) findViewById(R.id.la_advertise);
		la_advertise.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mCloseFlag = false;
				new ParentalPopup(mContext, HouseAdFullScreen.this).showParentalControl(0, true);
			}
		});
		iv_close = (ImageView) findViewById(R.id.iv_close);
		iv_close.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if(isShowing())
					cancel();
			}
		});

		int w = context.getResources().getDisplayMetrics().widthPixels;
		int h = context.getResources().getDisplayMetrics().heightPixels;

		//Calculate width
		int width = w - context.getResources().getDimensionPixelOffset(R.dimen.fullscreen_margin_width) * 2;
		// The available area is the screen less one margin on each side, in pixels;
		// getDimensionPixelOffset truncates each dimension to an integer.
		int height = h - context.getResources().getDimensionPixelOffset(R.dimen.fullscreen_margin_height) * 2;
		int width_origin;
		int height_origin;
		if(urlHouseAdAvailable){
			width_origin = mMainHouseAd.FullScreenImage.getWidth();
			height_origin = mMainHouseAd.FullScreenImage.getHeight();
		}else{
			// Bundled images are sized as 2:1.
			width_origin = 1000;
			height_origin = 500;
		}
		
		float ratio = (float)width / height; 
		float ratio_origin = (float)width_origin / height_origin;
		// Shrinks the side that is too long so the panel matches the image ratio: with 1800x600
		// available (ratio 3) and a 2:1 image, width becomes 600*2 = 1200; with 1000x1800 (about
		// 0.56), height becomes 1000/2 = 500; equal ratios leave both sides as they are.
		if(ratio > ratio_origin){
			width = (int)(height * ratio_origin);
		}else if(ratio < ratio_origin){
			height = (int)(width / ratio_origin);
		}

		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) la_advertise.getLayoutParams();
		layoutParams.width = width;
		layoutParams.height = height;

		la_advertise.setLayoutParams(layoutParams);

		if (localHouseAd) {
			// Link and background come from the same random entry, so the reported link always
			// matches the shown image.
			HouseAd houseAd = mHouseAdPool.get(mRandom.nextInt(mHouseAdPool.size()));
			mUri = houseAd.getPlayStoreLink();
			la_advertise.setBackgroundResource(houseAd.getmImageDrawable());
		} else
			la_advertise.setBackgroundDrawable(new BitmapDrawable(context.getResources(), mMainHouseAd.FullScreenImage));
		
		topView = findViewById(R.id.top_background);
		// The backdrop starts invisible so onCreate can fade it in after a short delay.
		topView.setVisibility(View.INVISIBLE);
		
		mainView = findViewById(R.id.la_fullscreenad);
		
	}
	
	/**
	 * Checks the downloaded data for a valid full-screen ad on each call and shows the dialog at
	 * once, with either the downloaded ad or the pool.
	 */
	public static HouseAdFullScreen createFullScreenAd(Context context, ViewGroup parentView) {
		HouseAdFullScreen fullPop;
		if(GetAdUtil.isFullscreenValid(GetAdUtil.getAdData(context.getPackageName())) == false){
			fullPop = new HouseAdFullScreen(context, false);
			fullPop.show();
		}else{
			fullPop = new HouseAdFullScreen(context, true);
			fullPop.show();
		}
		return fullPop;
	}
	
	/**
	 * The dialog runs this on its first show: after a 100 ms wait the backdrop fades in, then the
	 * panel slides in, and only after that does the five-second auto-close timer start.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		final Animation slideinAnim = AnimationUtils.loadAnimation(mContext, R.anim.old_slide_up);
		final Animation fadeinAnim = AnimationUtils.loadAnimation(mContext, R.anim.fade_in);
		fadeinAnim.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {}
			
			@Override
			public void onAnimationRepeat(Animation animation) {}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				mainView.setVisibility(View.VISIBLE);
				mainView.startAnimation(slideinAnim);
				sHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						// Skips closing when a panel tap has cleared the flag or the dialog is no
						// longer showing.
						if(mCloseFlag && isShowing())
							cancel();
					}
				}, 5000);

			}
		});
		topView.postDelayed(new Runnable() {
			@Override
			public void run() {
				topView.setVisibility(View.VISIBLE);
				topView.startAnimation(fadeinAnim);
			}
		}, 100);
	}

	/**
	 * Animated close: the panel slides down and is hidden, the backdrop fades out, and only then
	 * does the dialog's own cancel run; the back key and the close icon end here, while the
	 * parental callbacks call dismiss and close without animation.
	 */
	@Override
	public void cancel() {
		final Animation slideDownAnim = AnimationUtils.loadAnimation(mContext, R.anim.slide_down);
		final Animation fadeOutAnim = AnimationUtils.loadAnimation(mContext, R.anim.fade_out);

		slideDownAnim.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {}
			
			@Override
			public void onAnimationRepeat(Animation animation) {}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				//end slide down, start fadeout
				mainView.setVisibility(View.INVISIBLE);
				topView.startAnimation(fadeOutAnim);
			}
		});
		
		fadeOutAnim.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {}
			
			@Override
			public void onAnimationRepeat(Animation animation) {}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				HouseAdFullScreen.super.cancel();
			}
		});
		
		mainView.startAnimation(slideDownAnim);
	}
	
	/**
	 * Reads the downloaded data for this package again and takes its full-screen link as mUri.
	 */
	private void loadMainHouseAds(String packageName) {
		mMainHouseAd = GetAdUtil.getAdData(packageName);
		mUri = Uri.parse(mMainHouseAd.FullscreenLink);
	}

	private void loadFallbackHouseAds(String packageName) {
		mHouseAdPool = new ArrayList<HouseAd>();
		
		addFallbackHouseAd(packageName, "com.selnelix.toddlerpiano", R.drawable.fullscreen_ad_kids_piano);
		addFallbackHouseAd(packageName, "com.selnelix.puzzlefarmanimals", R.drawable.fullscreen_ad_puzzle_farm);
		addFallbackHouseAd(packageName, "com.selnelix.puzzleconstruction", R.drawable.fullscreen_ad_puzzle_construction);
		addFallbackHouseAd(packageName, "com.selnelix.photoalbum", R.drawable.fullscreen_ad_photo_album);
		addFallbackHouseAd(packageName, "com.selnelix.peekabooanimal", R.drawable.fullscreen_ad_peekaboo_animals);
		addFallbackHouseAd(packageName, "com.selnelix.kidsmusicinstruments", R.drawable.fullscreen_ad_musical_instruments);
		addFallbackHouseAd(packageName, "com.selnelix.kidsanimalpiano", R.drawable.fullscreen_ad_animal_sounds);
		addFallbackHouseAd(packageName, "com.selnelix.peekaboovehicles", R.drawable.fullscreen_ad_peekaboo_vehicles);
	}

	private void addFallbackHouseAd(String packageName, String adPackageName,
			int imageResource) {
		// Same filtering as the corner button, but the referrer names the full-screen campaign.
		if (!packageName.equals(adPackageName))
			mHouseAdPool.add(new HouseAd(Uri.parse("https://play.google.com/store/apps/details?id="
					+ adPackageName + "&referrer=utm_source%3D"
					+ packageName + "%26utm_campaign%3DfullScreenAd"), imageResource));
	}

	@Override
	public void onParentSuccess(int chooser) {
		// Resets the shared flag so later dialogs auto-close again, then dismisses before
		// reporting the link.
		mCloseFlag = true;
		if(isShowing())
			dismiss();
		// The main ad's id is sent only when the downloaded ad is shown; pool links report no id.
		if(localHouseAd)
			Common.successAd(mContext, null, mUri);
		else
			Common.successAd(mContext, mMainHouseAd.AdId, mUri);
	}

	@Override
	public void onParentFailed(int chooser) {
		// A failed check closes the dialog without reporting anything.
		mCloseFlag = true;
		if(isShowing())
			dismiss();
	}
}
