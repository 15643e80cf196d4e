package com.selnelix.puzzlekitchen.fragment;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.selnelix.housead.HouseAdFullScreen;
import com.selnelix.puzzlekitchen.R;
import com.selnelix.puzzlekitchen.activity.MainActivity;
import com.selnelix.puzzlekitchen.object.AnimationData;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * Shows the animation's images one at a time, time_between_frames ms apart, for repeat_count
 * passes, then leaves.
 */
public class EndAnimationFragment extends BaseFragment {
	
	private OnFragmentInteractionListener mListener;
	
	private Bitmap mBackGroundBitmap;
	private FrameLayout mMovingPanel;
	
	private AnimationData mAnimationData;
	
	private int mReplayCount;
	private int mFrameTime;
	
	private ImageView mImageView;
	
	private ArrayList<String> mAnimationList;
	
	DisplayImageOptions loadOptions;
	
	/**
	 * Use this factory method to create a new instance of
	 * this fragment using the provided parameters.
	 *
	 * @return A new instance of fragment EndAnimationFragment.
	 */
	public static EndAnimationFragment newInstance(Bitmap backGroundBitmap, AnimationData animationData) {
		EndAnimationFragment fragment = new EndAnimationFragment();
		fragment.mBackGroundBitmap = backGroundBitmap;
		fragment.mAnimationData = animationData;
		
		return fragment;
	}

	private HouseAdFullScreen mHouseAdFullScreen = null;

	private final Handler mHandler = new Handler();
	
	public EndAnimationFragment() {
		// Required empty public constructor
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View fragmentView = inflater.inflate(R.layout.fragment_end_animation, container, false);
		
		
		if(mBackGroundBitmap != null) {
			fragmentView.setBackgroundDrawable(new BitmapDrawable(getResources(), mBackGroundBitmap));
		}

		mMovingPanel = (FrameLayout)fragmentView.findViewById(R.id.movingPanel);
		
		mImageView = (ImageView)fragmentView.findViewById(R.id.animationView);
		
		
		View back_button =  fragmentView.findViewById(R.id.back_button);
		back_button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				 mActivity.popFragments();
			}
		});
		
		// mReplayCount becomes the total frames left. Example: 3 repeats of 4 images gives 12.
		mReplayCount = mAnimationData.repeat_count;
		mFrameTime = mAnimationData.time_between_frames;
		
		
		mAnimationList = new ArrayList<String>();
		mAnimationList.addAll(mAnimationData.getImagesURLList());
		
		// An empty image list or a zero repeat count gives 0, so the first nextImage ends
		// immediately.
		mReplayCount *= mAnimationList.size();
		
		
		
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Decodes at half width and height, a quarter of the pixels.
		options.inSampleSize = 2;
		
		loadOptions = new DisplayImageOptions.Builder().decodingOptions(options).build();
		
		return fragmentView;
	}

	
	@Override
	public void onResume() {
		super.onResume();
		
		mActivity.playBackGroundMusic(mAnimationData.getBackMusicURI());
		
		nextImage();
	}

	@Override
	public void onPause() {
		super.onPause();
		// onResume starts the chain again at the frame it stopped on.
		mHandler.removeCallbacksAndMessages(null);
	}

	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		
		mActivity.stopBackgroundMusic();
	}
	
	
	void nextImage()
	{
		if(mReplayCount == 0) {
			endGame();
			return;
		}
		
		// Counting down gives the order 0, 1, 2, 3, 0, ... for 4 images starting at 12.
		int index = mAnimationList.size() - 1 - (mReplayCount - 1) % mAnimationList.size();
		
		String url = mAnimationList.get(index);
		
		ImageLoader.getInstance().displayImage(url, mImageView, loadOptions);
		
		// Each frame schedules the next one, so the chain stops only at zero or in onPause.
		mHandler.postDelayed(new Runnable() {
			  @Override
			  public void run()
			  {
				  
				  mReplayCount --;
				  nextImage();
			  }
			}, mFrameTime);  
	}
	void endGame()
	{
		final Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			  @Override
			  public void run()
			  {
				  // Skips the pop if the fragment already left the screen, for example through the
				  // back button.
				  if(isResumed() && isVisible()) {
					  mActivity.popFragments();
				  }
			  }
			}, 1000);
	}
	
	
	public void onButtonPressed(Uri uri) {
		if (mListener != null) {
			mListener.onFragmentInteraction(uri);
		}
	}

	
	@Override
	public void onDetach() {
		super.onDetach();
		mListener = null;
		
		// An ad is shown when the counter is a multiple of 3 before the increment, unless
		// purchased.
		if(mActivity.adCounter % MainActivity.showAdInterval == 0 && !mActivity.isPurchased) {
			mHouseAdFullScreen = HouseAdFullScreen.createFullScreenAd(getContext(), (ViewGroup) (mActivity.findViewById(R.id.mainParentView)));
		}
		
		mActivity.adCounter ++;
	}

	/**
	 * This interface must be implemented by activities that contain this
	 * fragment to allow an interaction in this fragment to be communicated
	 * to the activity and potentially other fragments contained in that
	 * activity.
	 */
	public interface OnFragmentInteractionListener {
		public void onFragmentInteraction(Uri uri);
	}
	
}
