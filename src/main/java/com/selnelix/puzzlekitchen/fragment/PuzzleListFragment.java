/*
 * Shows a horizontal list of puzzle thumbnails drawn from either the activity's single-level or
 * multi-level list, depending on mIsSingleList. Positions from mLockNo onward get a lock overlay.
 * Unless the app is the full version, tapping such a position opens a purchase dialog; any other
 * tap pushes a SinglePieceGameFragment for that level. The inner adapter reads the fragment's
 * mode, lock position, loader and decode options, so all of these must be set in onCreateView
 * before rows are drawn. Thumbnails load from assets, downsampled and in RGB_565, without memory
 * caching. The main music restarts on each resume.
 */
package com.selnelix.puzzlekitchen.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.selnelix.housead.HouseAdFullScreen;
import com.selnelix.puzzlekitchen.R;
import com.selnelix.puzzlekitchen.object.Level;
import com.selnelix.puzzlekitchen.utils.GameConfig;
import com.selnelix.puzzlekitchen.widget.HorizontalListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class PuzzleListFragment extends BaseFragment {	
	ImageLoader mImageLoader;
	/**
	 * Selects the level list, the asset folder and the purchase label. It is read both at view
	 * creation and on every getView, so it should be set before the view is created.
	 */
	public Boolean mIsSingleList = true;
	/**
	 * First locked position; the initial 17 is replaced in onCreateView.
	 */
	public int mLockNo = 17;
	
	public PuzzleListAdapter mAdapter;
	public HorizontalListView mListView;
	private HouseAdFullScreen mHouseAdFullScreen = null;
	DisplayImageOptions loadOptions; 	
	
	public PuzzleListFragment() {
		// Fetches the ImageLoader singleton in the constructor, so the loader must already be
		// configured when this fragment is created.
		mImageLoader = ImageLoader.getInstance();		
	}
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_single_list, container, false);

        final View back_button = v.findViewById(R.id.back_button);

        final BitmapFactory.Options options = new BitmapFactory.Options();
		// An inSampleSize of n decodes at 1/n of each side. RGB_565 stores 2 bytes per pixel
		// instead of 4, which trades colour depth for memory on menu thumbnails.
		options.inSampleSize = GameConfig.IMAGELOAD_MENU_SAMPLESIZE;
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		loadOptions = new DisplayImageOptions.Builder()
				 .decodingOptions(options)    			
				.cacheInMemory(false)    			
				.build();

    	back_button.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				mActivity.onBackPressed();
			}
		});
    	
    	// The added 1 keeps the default position itself unlocked; for example, a default of 5
    	// leaves positions 0 through 5 free and locks position 6 onward.
    	mLockNo = mActivity.getDefaultLockNo(mIsSingleList)+1;     
        
        mListView = (HorizontalListView) v.findViewById(R.id.listView);
    	// The adapter keeps the list object it is given, not a copy.
    	mAdapter = new PuzzleListAdapter(mActivity, mIsSingleList ? mActivity.mSingleLevel : mActivity.mMultiLevel);
    	mListView.setAdapter(mAdapter);
    	mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Level level;
				if (mIsSingleList) {
					level = mAdapter.getItem(position);
					// Both branches apply the same lock rule and open the same fragment type; they
					// differ only in the label passed to the purchase dialog.
					if (!mActivity.isFullVersion() && position >= mLockNo) {
						mActivity.purchaseDialog("Single menu");
					} else {
						SinglePieceGameFragment fragment = SinglePieceGameFragment.newInstance(level);	
						mActivity.pushFragments(fragment, true, true);
					}
				} else {
					level = mAdapter.getItem(position);
					if (!mActivity.isFullVersion() && position >= mLockNo) {
						mActivity.purchaseDialog("Multi menu");
					} else {
						SinglePieceGameFragment fragment = SinglePieceGameFragment.newInstance(level);	
						mActivity.pushFragments(fragment, true, true);
					}
				}			
			}
    		
    	});

        return v;        
    }

	@Override
	public void onResume() {
		super.onResume();
    	mActivity.playMainMusic();
	}

    /**
     * Declared as an inner class so it can reach the fragment's mImageLoader, mIsSingleList,
     * mLockNo and loadOptions.
     */
    public class PuzzleListAdapter extends BaseAdapter {
    	
    	private Activity activity;    	
    	public ArrayList<Level> mList;
    	/**
        * ViewHolder for the content of each thumbnail
        */    	
        public class ContentViewHolder {
            public ImageView image;
            public ImageView lockImage;
        }
        
        public PuzzleListAdapter(Activity context, ArrayList<Level> list){        	
            activity = context;
            mList = list;
        }    

        @Override
        public View getView(int position, View v, ViewGroup parent) {
        	ContentViewHolder holder = null;
        	
        	// Recycles rows: a new view is inflated only when none is supplied, and its holder is
        	// kept in the view's tag so later calls skip findViewById.
        	if (v == null) {
        		LayoutInflater vi = (LayoutInflater)mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            	v = vi.inflate(R.layout.image_list_item, null);
            	holder = new ContentViewHolder();
            	holder.image = (ImageView)v.findViewById(R.id.imageView);
            	holder.lockImage = (ImageView)v.findViewById(R.id.lockImageView);
            	v.setTag(holder);
        	} else
        		holder = (ContentViewHolder)v.getTag();
        	
        	Level level = getItem(position);
        	String basePath;
        	if (mIsSingleList) {
        		basePath = "Single puzzle selection buttons/";	
        	} else {
        		basePath = "Multi puzzle selection buttons/";
        	}
        	mImageLoader.displayImage("assets://"+basePath+level.level_preview_image+".png", holder.image, loadOptions);
        	// Sets visibility in both branches, because a recycled row may still show the lock
        	// state of the position it last displayed.
        	if (position >= mLockNo && !mActivity.isFullVersion()) {
        		holder.lockImage.setVisibility(View.VISIBLE);        		
        	} else {
        		holder.lockImage.setVisibility(View.INVISIBLE);
        	}
        	return v;
        }
        
    	@Override
    	public int getCount() {
    		// A null list yields zero rows, so getItem is never asked for a position.
    		return mList == null ? 0 : mList.size();
    	}

    	@Override
    	public Level getItem(int position) {    		 
    		return mList.get(position);
    	}

    	@Override
    	public long getItemId(int position) {    		 
    		// The position doubles as the row id.
    		return position;
    	}    	
    }
}
