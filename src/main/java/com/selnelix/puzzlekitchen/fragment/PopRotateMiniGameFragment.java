/*
 * A mini-game screen in which a fixed number of copies of the game's image bounce around a physics
 * layout. Each piece is a circular body. Tapping a piece destroys its body, hides it, plays a hit
 * sound and lowers the count of remaining pieces. When that count reaches zero, the screen pops
 * itself after a delay. Background music starts in onResume and stops in onDestroyView. Each
 * detach advances a shared ad counter and may create a full-screen house ad.
 */
package com.selnelix.puzzlekitchen.fragment;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.calsadex.physicslayout.Physics;
import com.calsadex.physicslayout.PhysicsConfig;
import com.calsadex.physicslayout.PhysicsFrameLayout;
import com.selnelix.housead.HouseAdFullScreen;
import com.selnelix.puzzlekitchen.R;
import com.selnelix.puzzlekitchen.activity.MainActivity;
import com.selnelix.puzzlekitchen.object.MiniGame;
import com.selnelix.puzzlekitchen.utils.GameConfig;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.jbox2d.dynamics.Body;

public class PopRotateMiniGameFragment extends BaseFragment {
    private OnFragmentInteractionListener mListener;
    private MiniGame mMiniGame;	
	Bitmap mBackGroundBitmap;
	PhysicsFrameLayout mPhysicsLayout;
	private HouseAdFullScreen mHouseAdFullScreen = null;
	/**
	 * Number of pieces still in play: raised once per piece added in addSubViews and lowered once
	 * per tap.
	 */
	int mRemainedChild = 0;
    
    /**
     * The bitmap and mini game are kept in plain fields; onResume and addSubViews dereference
     * mMiniGame, so it must be non-null.
     */
    public static PopRotateMiniGameFragment newInstance(Bitmap bitmap, MiniGame miniGame) {
        PopRotateMiniGameFragment fragment = new PopRotateMiniGameFragment();
        fragment.mBackGroundBitmap = bitmap;
        fragment.mMiniGame = miniGame;
        return fragment;
    }
    
    public PopRotateMiniGameFragment() {    	
    }    

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_pop_rotate_mini_game, container, false);
        if (mBackGroundBitmap != null) {
            view.setBackgroundDrawable(new BitmapDrawable(getResources(), mBackGroundBitmap));
        }
        
        mPhysicsLayout = (PhysicsFrameLayout) view.findViewById(R.id.physics_layout);
        // Lets the user fling pieces around the physics world.
        mPhysicsLayout.getPhysics().enableFling();
        
    	view.findViewById(R.id.back_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mActivity.popFragments();
			}
    	});
		
		// Runs after mPhysicsLayout is assigned, because it adds the pieces to that layout.
		addSubViews();
        return view;
    }    
  
	@Override
	public void onResume() {
		super.onResume();
		mActivity.playBackGroundMusic(mMiniGame.getBackMusicURI());		
	}
	

	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		mActivity.stopBackgroundMusic();				
	}
	
	private void addSubViews() {	
	    // A restitution of 1 makes collisions perfectly elastic in Box2D, so pieces keep bouncing
	    // instead of settling.
	    PhysicsConfig config = new PhysicsConfig.Builder()
	        .setShapeType(PhysicsConfig.ShapeType.CIRCLE)
	        .setDensity(1f)
	        .setFriction(0.2f)
	        .setRestitution(1f)
	        .build();
			for (int i=0; i<GameConfig.MINIGAME_PIECE_COUNT; i++) {
				ImageView child = new ImageView(getContext());
				// Every piece decodes the same asset synchronously on the UI thread, once per loop
				// pass.
				Bitmap bmp = ImageLoader.getInstance().loadImageSync(mMiniGame.getImageAssetURI());
				child.setImageBitmap(bmp);
				
				// Tapping a piece removes it from the physics world and hides it.
				child.setOnClickListener(new View.OnClickListener() {		
					@Override
					public void onClick(View view) {
						// The physics layout keeps each view's body in this tag; the tag is
						// cleared before the body is destroyed. The view then becomes INVISIBLE,
						// and invisible views receive no clicks, so each piece is counted once.
						Body body = (Body) view.getTag(R.id.physics_layout_body_tag);
			    		view.setTag(R.id.physics_layout_body_tag, null);
			    		mPhysicsLayout.getPhysics().getWorld().destroyBody(body);
						view.setVisibility(View.INVISIBLE);
						mActivity.playSound(mMiniGame.getHitMusicURI(), false, null);
						mRemainedChild--;
			        	
			        	// Only the tap that removes the last piece schedules the exit. The
			        	// isResumed and isVisible check skips the pop if the user left during
			        	// GAME_ENDTIME.
			        	if (mRemainedChild == 0) {
			    			mPhysicsLayout.postDelayed(new Runnable() {					
								@Override
								public void run() {
									if (isResumed() && isVisible())
										mActivity.popFragments();					
								}
							}, GameConfig.GAME_ENDTIME);
			    		}
						return;
					}
				});
	    		// Each piece is sized relative to the content area; for example, an 800x480 area
	    		// gives 100x120 pieces.
	    		int width = mActivity.getContentWidth() / 8;
	    		int height = mActivity.getContentHeight() / 4;
	    		child.setLayoutParams(new FrameLayout.LayoutParams(width, height));
	    		Physics.setPhysicsConfig(child, config);
	    		mRemainedChild++;
	    		mPhysicsLayout.addView(child);
			}
			// Called once, after all pieces are added, rather than per child.
			mPhysicsLayout.getPhysics().onLayout(true);			
	        // The impulse is posted so it runs from the message queue after the current work,
	        // rather than immediately.
	        mPhysicsLayout.post(new Runnable() {
				
				@Override
				public void run() {
					mPhysicsLayout.getPhysics().giveRandomImpulse();					
				}
			});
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

    /**
     * Forwards the uri only when a listener is set; onDetach clears it.
     */
    public void onClickedBack(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }    

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
        // An ad is created when the counter is a multiple of showAdInterval and nothing is
        // purchased. The counter is raised after the check; with an interval of 3, counter values
        // 0, 3 and 6 trigger an ad.
        if (mActivity.adCounter % MainActivity.showAdInterval == 0 && !mActivity.isPurchased) {
        	mHouseAdFullScreen = HouseAdFullScreen.createFullScreenAd(getContext(), (ViewGroup) mActivity.findViewById(R.id.mainParentView));
        }
        mActivity.adCounter++;        
    }
}
