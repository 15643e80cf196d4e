/*
 * Runs a tap game where clouds, each with an animal over it, rise up the screen and burst when
 * tapped. addSubViews builds clouds and animals as parallel lists sharing an index, onResume
 * starts the rise once, and onClickedPiece bursts a cloud, drops its animal and counts down
 * remainCount. The fragment pops itself when every cloud is burst or when a fixed delay passes
 * with clouds left, each only while resumed and visible. Music starts on each resume and stops
 * when the view is destroyed.
 */
package com.selnelix.puzzlekitchen.fragment;

import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.selnelix.housead.HouseAdFullScreen;
import com.selnelix.puzzlekitchen.R;
import com.selnelix.puzzlekitchen.activity.MainActivity;
import com.selnelix.puzzlekitchen.object.MiniGame;
import com.selnelix.puzzlekitchen.utils.GameConfig;

import java.util.ArrayList;

public class CloudMiniGameFragment extends BaseFragment {
	
	private OnFragmentInteractionListener mListener;
	
	private Bitmap mBackGroundBitmap;
	private FrameLayout mMovingPanel;
	
	/**
	 * Index i in both lists holds piece i, matching the tag set on its views.
	 */
	private ArrayList<ImageView> mCloudArrayList;
	private ArrayList<ImageView> mAnimalArrayList;
	
	private MiniGame mMiniGame;
	
	private final int SUBVIEW_GAP = 20;
	
	/**
	 * Clouds not yet burst; both exit timers read it.
	 */
	private int remainCount;

	/**
	 * Picked by piece index, so the piece count must not exceed these ten entries.
	 */
	private int[] animals = {
			R.drawable.cloud_animal01,
			R.drawable.cloud_animal02,
			R.drawable.cloud_animal03,
			R.drawable.cloud_animal04,
			R.drawable.cloud_animal05,
			R.drawable.cloud_animal06,
			R.drawable.cloud_animal07,
			R.drawable.cloud_animal08,
			R.drawable.cloud_animal09,
			R.drawable.cloud_animal10
	};
	/**
	 * Use this factory method to create a new instance of
	 * this fragment using the provided parameters.
	 *
	 * @return A new instance of fragment CloudMiniGameFragment.
	 */
	public static CloudMiniGameFragment newInstance(Bitmap backGroundBitmap, MiniGame miniGame) {
		CloudMiniGameFragment fragment = new CloudMiniGameFragment();
		fragment.mBackGroundBitmap = backGroundBitmap;
		fragment.mMiniGame = miniGame;
		
		return fragment;
	}

	/**
	 * Holds the full-screen ad made in onDetach.
	 */
	private HouseAdFullScreen mHouseAdFullScreen = null;
	
	public CloudMiniGameFragment() {
		// Required empty public constructor
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View fragmentView = inflater.inflate(R.layout.fragment_cloud_mini_game, container, false);
		
		
		if(mBackGroundBitmap != null) {
			fragmentView.setBackgroundDrawable(new BitmapDrawable(getResources(), mBackGroundBitmap));
		}

		mMovingPanel = (FrameLayout)fragmentView.findViewById(R.id.movingPanel);
		addSubViews();
		
		View back_button =  fragmentView.findViewById(R.id.back_button);
		back_button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				 mActivity.popFragments();
			}
		});
		
		return fragmentView;
	}

	
	private void addSubViews() {
		
		mCloudArrayList = new ArrayList<ImageView>();
		mAnimalArrayList = new ArrayList<ImageView>();
		
		remainCount = GameConfig.MINIGAME_PIECE_COUNT;

		for(int i=0; i<GameConfig.MINIGAME_PIECE_COUNT; i++)
		{
			ImageView imageView = new ImageView(getContext());
			ImageView animalView = new ImageView(getContext());

			imageView.setImageResource(R.drawable.cloud_move);
			// The cast needs cloud_move to be an animation drawable, which plays only once
			// started.
			AnimationDrawable animationDrawable = (AnimationDrawable)imageView.getDrawable();
			animationDrawable.start();
			animalView.setImageResource(animals[i]);
			

			imageView.setTag(i);
			animalView.setTag(i);
			imageView.setScaleType(ImageView.ScaleType.FIT_END);
			animalView.setScaleType(ImageView.ScaleType.FIT_END);

			imageView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					onClickedPiece(v);
				}
			});


			int mainWidth = mActivity.getContentWidth();
			int mainHeight = mActivity.getContentHeight();
			
			// Three clouds share the width, less a gap each: a 1080-pixel width gives viewWidth
			// 340, clouds 272 high, and animals 170 wide and 272 - 56 = 216 high.
			int viewWidth = mainWidth/3 - SUBVIEW_GAP;
			int animalViewWidth = viewWidth/2;
			int animalViewGap = viewWidth/6;
					
			int viewHeight = viewWidth*4/5;
			
			FrameLayout.LayoutParams animalParams = new FrameLayout.LayoutParams(animalViewWidth, viewHeight-animalViewGap);
			FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(viewWidth, viewHeight);


			// Rows alternate three and two pieces: 0-2 and 5-7 sit left, centre and right (2 and 7
			// take the default branch), while 3-4 and 8-9 are pulled in by half a cloud width.
			// Side animals sit a further quarter width toward the centre.
			switch(i)
			{
				case 0:
				case 5:
					layoutParams.gravity = Gravity.LEFT;
					animalParams.gravity = Gravity.LEFT;
					animalParams.leftMargin += viewWidth/4;
					break;

				case 3:
				case 8:
					layoutParams.gravity = Gravity.LEFT;
					animalParams.gravity = Gravity.LEFT;
					layoutParams.leftMargin = viewWidth/2;
					animalParams.leftMargin = viewWidth/2;
					animalParams.leftMargin += viewWidth/4;
					break;

				case 1:
				case 6:
					layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
					animalParams.gravity = Gravity.CENTER_HORIZONTAL;
					break;

				case 4:
				case 9:
					layoutParams.gravity = Gravity.RIGHT;
					animalParams.gravity = Gravity.RIGHT;
					layoutParams.rightMargin = viewWidth/2;
					animalParams.rightMargin = viewWidth/2;
					animalParams.rightMargin += viewWidth/4;
					break;

				default:
					layoutParams.gravity = Gravity.RIGHT;
					animalParams.gravity = Gravity.RIGHT;
					animalParams.rightMargin += viewWidth/4;
					break;
			}

			// Each piece starts 90% of the content height down, each row one cloud height lower:
			// with height 1920 and clouds 272 high, row 3 starts at 1728 + 816 = 2544.
			int offSet = (int) (mainHeight * 0.9);
			
			if(i < 3) {
				imageView.setTranslationY(offSet + viewHeight*0);
				animalView.setTranslationY(offSet + viewHeight*0);
			} else if(i < 5){
				imageView.setTranslationY(offSet + viewHeight*1);
				animalView.setTranslationY(offSet + viewHeight*1);
			} else if(i < 8){
				imageView.setTranslationY(offSet + viewHeight*2);
				animalView.setTranslationY(offSet + viewHeight*2);
			} else{
				imageView.setTranslationY(offSet + viewHeight*3);
				animalView.setTranslationY(offSet + viewHeight*3);
			}

			imageView.setLayoutParams(layoutParams);
			animalView.setLayoutParams(animalParams);

			mMovingPanel.addView(imageView);
			mMovingPanel.addView(animalView);

			mCloudArrayList.add(imageView);
			mAnimalArrayList.add(animalView);


		}
	}
	@Override
	public void onDestroy() {
		super.onDestroy();

		// removeView ignores clouds already taken out after bursting.
		for (ImageView imageView : mCloudArrayList) {
			imageView.setImageBitmap(null);
			mMovingPanel.removeView(imageView);
		}

		mCloudArrayList.clear();

		for (ImageView imageView : mAnimalArrayList) {
			imageView.setImageBitmap(null);
			mMovingPanel.removeView(imageView);
		}

		mAnimalArrayList.clear();
	}



	@Override
	public void onDestroyView() {
		super.onDestroyView();
		
		mActivity.stopBackgroundMusic();
	}
	
	/**
	 * Keeps the rise from restarting when the fragment resumes again.
	 */
	boolean isMoving = false;
        
	@Override
	public void onResume()
	{
		super.onResume();

		if (isMoving == false)
		{
			int mainHeight = mActivity.getContentHeight();

			for (ImageView imageView : mCloudArrayList)
			{
				// translationYBy moves each piece three content heights up from the offset set in
				// addSubViews.
				imageView.animate().setDuration(GameConfig.CLOUDGAME_ANIMATIONTIME).translationYBy(-mainHeight*3).start();
			}
			for (ImageView animalView : mAnimalArrayList)
			{
				animalView.animate().setDuration(GameConfig.CLOUDGAME_ANIMATIONTIME).translationYBy(-mainHeight*3).start();
			}

			isMoving = true;

			// Leave the game once the clouds have floated away unpopped
			final Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				@Override
				public void run()
				{
					// Clouds left and the fragment still on screen mean the player ran out of
					// time.
					if (remainCount != 0 && isResumed() && isVisible())
					{
						mActivity.popFragments();
					}
				}
			}, 37100);
		}

		mActivity.playBackGroundMusic(mMiniGame.getBackMusicURI());
	}

	@Override
	public void onPause()
	{
		super.onPause();
	}
	
	void endGame()
	{
		final Handler handler = new Handler();
		// Pops after GAME_ENDTIME only if the fragment is still resumed and visible.
		handler.postDelayed(new Runnable() {
			  @Override
			  public void run()
			  {
				  if(isResumed() && isVisible()) {
					  mActivity.popFragments();
				  }
			  }
			}, GameConfig.GAME_ENDTIME);
	}
	
	void onClickedPiece(View view)
	{
		// The tag is the piece index set in addSubViews.
		int index = (Integer)view.getTag();
		// A burst cloud takes no more taps, so each cloud counts once.
		view.setOnClickListener(null);
		
		mActivity.playSound(mMiniGame.getHitMusicURI(), false, null);
		
		final ImageView imageView = mCloudArrayList.get(index);
		ImageView animalView = mAnimalArrayList.get(index);

		// Stopping the rise lets the burst play where the cloud was tapped; the view goes 800 ms
		// later.
		imageView.animate().cancel();
		imageView.setImageResource(R.drawable.cloud_bust);
		AnimationDrawable animationDrawable = (AnimationDrawable)imageView.getDrawable();
		animationDrawable.start();
		final Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			  @Override
			  public void run()
			  {
				  mMovingPanel.removeView(imageView);
			  }
			}, 800);

		
		// The animal falls twice the content height while turning 245 degrees anticlockwise.
		animalView.animate().translationYBy(mActivity.getContentHeight() * 2.0f).setDuration(GameConfig.CLOUDGAME_DROPTIME).rotationBy(-245).start();
		
		// At zero, endGame runs and the onResume timer no longer exits.
		remainCount--;
		
		if(remainCount == 0)
		{
			endGame();
		}
		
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
		
		// An ad shows when the counter is a multiple of showAdInterval and nothing is purchased;
		// with interval 3, counts 0, 3 and 6 show one. The counter rises on every detach.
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
