/*
 * Runs the whole game as one activity. onCreate loads the single and multi level lists from JSON
 * assets, sets up in-app billing for the full version SKU and shows HomeFragment. Screens are
 * swapped in one container through pushFragments and popFragments, which keep mStacks so the back
 * key can return to the previous fragment. One MediaPlayer field carries the long music and
 * follows the pause, resume and destroy callbacks. A purchase goes purchaseDialog, parental gate,
 * buyFullVersion, then onActivityResult into the billing helper, whose listeners call back
 * fullVersionPurchased or purchaseReset to store the full_version flag that isFullVersion reads.
 */
package com.selnelix.puzzlekitchen.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Point;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.Window;

import com.selnelix.com.selnelix.rateutilities.RatePopup;
import com.selnelix.housead.GetAdUtil;
import com.selnelix.inApp.inapp.IabHelper;
import com.selnelix.inApp.inapp.InAppQuery;
import com.selnelix.inApp.inapp.Purchase;
import com.selnelix.inApp.inapp.Settings;
import com.selnelix.library.IParentalPopup;
import com.selnelix.library.ParentalPopup;
import com.selnelix.puzzlekitchen.R;
import com.selnelix.puzzlekitchen.fragment.BaseFragment;
import com.selnelix.puzzlekitchen.fragment.HomeFragment;
import com.selnelix.puzzlekitchen.object.Level;
import com.selnelix.puzzlekitchen.utils.GameConfig;
import com.selnelix.puzzlekitchen.widget.WaitDialog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

/**
 * Implements InAppQuery.IInAppQuery so the billing listeners built in onCreate with this activity
 * can call back fullVersionPurchased and purchaseReset.
 */
public class MainActivity extends FragmentActivity implements InAppQuery.IInAppQuery {

    public static final int showAdInterval = 3;
    public RatePopup mRatePopUp;

    public Typeface mFace;
    /**
     * In-memory purchase state, set to true by onPurchase, while onStop and the ad request read
     * the stored flag through isFullVersion instead.
     */
    public boolean isPurchased;
    /**
     * Fragment history with HomeFragment at the bottom; the top matches the fragment in
     * R.id.fragment only when pushFragments was called with shouldAdd true.
     */
    private Stack<Fragment> mStacks;

    final String TAG = "MainActivity";
    WaitDialog mWaitDialog;

    /**
     * Filled once by initLoad during onCreate; list order is the level order that getDefaultLockNo
     * scans.
     */
    public final ArrayList<Level> mSingleLevel = new ArrayList<Level>();
    public final ArrayList<Level> mMultiLevel = new ArrayList<Level>();
    public int mLockNo_SingleLevel = 0;
    public int mLockNo_MultiLevel = 0;

    /**
     * The one player for long music: playMainMusic and playBackGroundMusic reuse it when set, and
     * onPause, onResume, onDestroy and stopBackgroundMusic act on it.
     */
    MediaPlayer mMainMusicPlayer = null;

    /* BilLing Relative codes */
    private IabHelper mHelper;
    private List<String> SKU_LIST = new ArrayList<String>();
    private final String base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";

    // The request code must be 0 or greater.
    static final int RC_REQUEST = 10001;
    static final String SKU_FULL_VERSION = "com.selnelix.puzzlekitchen.fullversion";
    private IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener;
////////////////////////////////////////////////////////////////////////////

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // No fragment is restored: the game screens hold their data only in fields, and the stack
        // starts again from HomeFragment below.
        super.onCreate(null);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_main);

        mWaitDialog = new WaitDialog(this);
        mFace = Typeface.createFromAsset(this.getAssets(), "Fonts/BradBunR.ttf");

        // Begin to init InApp SDK
        SKU_LIST.add(SKU_FULL_VERSION);
        // Listener handed to launchPurchaseFlow in buyFullVersion; it reports a finished purchase
        // of SKU_FULL_VERSION back to this activity.
        mPurchaseFinishedListener = InAppQuery.getIabPurchaseFinishedListener(SKU_FULL_VERSION, this);

        // The inventory listener also targets SKU_FULL_VERSION, so owned-item results reach this
        // activity through the IInAppQuery callbacks.
        mHelper = new IabHelper(this, base64EncodedPublicKey,
                InAppQuery.getQueryInventoryFinishedListener(SKU_FULL_VERSION, this), true);
        // isPurchased starts from the stored flag. fullVersionPurchased sets it through onPurchase;
        // purchaseReset changes only the stored flag.
        isPurchased = isFullVersion();
        // The rate prompt is shown only to full version users; onStop advances its start counter
        // under the stored-flag condition.
        mRatePopUp = new RatePopup(this, true, this);
        if (isPurchased)
            mRatePopUp.ShowRatePopup();
/////////////////////////////////////////////////////////////////////////////////////////////////////////////

        try {
            // Both load methods catch their own IOExceptions, so a missing asset leaves an empty
            // level list instead of reaching this catch.
            this.initLoad();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // HomeFragment is pushed with shouldAdd true so it sits at the bottom of mStacks;
        // onBackPressed finishes the activity when it is the only entry.
        mStacks = new Stack<Fragment>();
        HomeFragment fragment = new HomeFragment();
        pushFragments(fragment, false,true);

        // Get Ad data
        Point point = new Point();
        // Display size in pixels goes with the ad request, together with a Full or Free tier
        // picked from the stored purchase flag.
        this.getWindowManager().getDefaultDisplay().getSize(point);

        if (isFullVersion())
            GetAdUtil.loadAdData(
                    getPackageName(),
                    point.x,
                    point.y,
                    "Full", getApplicationContext());
        else
            GetAdUtil.loadAdData(
                    getPackageName(),
                    point.x,
                    point.y,
                    "Free", getApplicationContext());
    }

    private String purchaseSenderId = "";

    /**
     * Yes leads through the parental gate and only onParentSuccess starts the billing flow; No or
     * a failed gate ends the attempt with nothing else done.
     */
    public void purchaseDialog(String senderId) {
        purchaseSenderId = senderId;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.idStringPurchaseDialogHeader);
        builder.setPositiveButton(R.string.idStringYes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {

                dialog.dismiss();
                showParentalGate(new IParentalPopup() {
                    @Override
                    public void onParentSuccess(int senderId) {
                        buyFullVersion();
                    }

                    @Override
                    public void onParentFailed(int senderId) {
                    }
                });
            }
        });
        builder.setNegativeButton(R.string.idStringNo, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();

            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    public int adCounter = 0;

    @Override
    public void onBackPressed() {
        // The top fragment gets the back key first; a true result means it consumed the key and
        // nothing else happens.
        BaseFragment fragment = (BaseFragment) mStacks.lastElement();
        if (!fragment.onBackPressed()) {
            // With only HomeFragment left the default behaviour finishes the activity; otherwise
            // popFragments runs, and its need for at least two entries is met by a size above one.
            if (mStacks.size() == 1) {
                super.onBackPressed();
            } else {
                popFragments();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pauses the shared player while the activity is hidden; onResume starts it again.
        if (null != mMainMusicPlayer) {
            mMainMusicPlayer.pause();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (isFullVersion())
            mRatePopUp.IncreaseStartCounter();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (null != mMainMusicPlayer) {
            mMainMusicPlayer.start();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Releases the player and clears the field so later null checks see no player.
        if (mMainMusicPlayer != null) {
            mMainMusicPlayer.release();
            mMainMusicPlayer = null;
        }
    }

    /**
     * Width of the fragment container; it is 0 until the layout pass has measured the view, and
     * getContentHeight behaves the same.
     */
    public int getContentWidth() {
        View view = findViewById(R.id.fragment);
        return view.getWidth();
    }

    public int getContentHeight() {
        View view = findViewById(R.id.fragment);
        return view.getHeight();
    }

    /**
     * Returns the index of the first locked level. Example: locked flags false, false, true, true
     * give 2; with none locked the last index is returned, 3 for four levels, and an empty list
     * gives -1.
     */
    public int getDefaultLockNo(Boolean bSingle) {
        ArrayList<Level> array = bSingle ? mSingleLevel : mMultiLevel;
        int nLockNo = array.size() - 1;
        for (int i = 0; i < array.size(); i++) {
            if (array.get(i).locked) {
                nLockNo = i;
                break;
            }
        }
        return nLockNo;
    }

    private void initLoad() throws IOException {
        loadSingleLevel();
        loadMultiLevel();
    }

    private void loadSingleLevel() {
        // Lines are joined without line breaks, which leaves the JSON content intact; if the asset
        // cannot be opened the buffer stays empty and is still passed to Level.getListLevel with
        // mSingleLevel.
        StringBuffer patternString = new StringBuffer();
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(getAssets().open("JSON/SingleLevels.json")));
            String temp;
            while ((temp = reader.readLine()) != null) {
                patternString.append(temp);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // reader stays null when the asset could not be opened
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        Level.getListLevel(patternString, mSingleLevel);
    }

    /**
     * Same reading steps as loadSingleLevel, for the multi level asset and mMultiLevel.
     */
    private void loadMultiLevel() {
        StringBuffer patternString = new StringBuffer();
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(getAssets().open("JSON/MultiLevels.json")));
            String temp;
            while ((temp = reader.readLine()) != null) {
                patternString.append(temp);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // reader stays null when the asset could not be opened
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        Level.getListLevel(patternString, mMultiLevel);
    }

    /**
     * shouldAdd false shows the fragment without recording it on mStacks, so onBackPressed still
     * asks the previous top; shouldAnimate picks the slide-in-from-right pair.
     */
    public void pushFragments(Fragment fragment, boolean shouldAnimate, boolean shouldAdd) {
        if (shouldAdd) {
            mStacks.push(fragment);
        }

        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction ft = manager.beginTransaction();
        if (shouldAnimate) {
            ft.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left);
        }

        // replace drops whatever fragment was in the container, and no addToBackStack is used, so
        // mStacks alone tracks history.
        ft.replace(R.id.fragment, fragment);
        ft.commit();
    }

    public void popFragments() {
        // The entry under the top is read before pop because it becomes the new top and is shown
        // again; with fewer than two entries elementAt throws.
        Fragment fragment = mStacks.elementAt(mStacks.size() - 2);

        mStacks.pop();

        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction ft = manager.beginTransaction();
        // The reverse slide pair makes going back move the opposite way to pushFragments.
        ft.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right);
        ft.replace(R.id.fragment, fragment);
        ft.commit();
    }

    public void playMainMusic() {
        // An existing player is only resumed, so whatever track it holds keeps playing even if it
        // is not MENU_SONG_URI.
        if (mMainMusicPlayer != null) {
            if (!mMainMusicPlayer.isPlaying()) {
                mMainMusicPlayer.start();
            }
        } else {

            // Not looped; the completion listener starts the same player again, which repeats the
            // menu song. If playSound fails it returns null, and the next call tries again.
            mMainMusicPlayer = playSound(GameConfig.MENU_SONG_URI, false, new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    mMainMusicPlayer.start();
                }
            });
        }
    }

    public void playBackGroundMusic(String path) {
        // path is ignored while a player exists; stopBackgroundMusic must run first to switch
        // tracks.
        if (mMainMusicPlayer != null) {
            if (!mMainMusicPlayer.isPlaying()) {
                mMainMusicPlayer.start();
            }
        } else {
            // Looping is requested here, so the player repeats on its own, and the listener
            // restarts it if playback does complete.
            mMainMusicPlayer = playSound(path, true, new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    mMainMusicPlayer.start();
                }
            });
        }
    }

    public void stopBackgroundMusic() {
        // Releasing and clearing lets the next play call build a new player, possibly for a
        // different path.
        if (mMainMusicPlayer != null) {
            mMainMusicPlayer.release();
            mMainMusicPlayer = null;
        }
    }

    /**
     * Plays an asset from the start and returns the player, or null on any failure after releasing
     * it. Without a listener the player releases itself on completion, so a caller must not use a
     * returned one-shot player after it finishes.
     */
    public MediaPlayer playSound(String path, Boolean bLoop, MediaPlayer.OnCompletionListener listener) {
        MediaPlayer m = new MediaPlayer();
        try {
            AssetFileDescriptor descriptor = getAssets().openFd(path);
            m.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
            descriptor.close();
            // prepare is synchronous, so start can follow directly.
            m.prepare();
            m.setLooping(bLoop);

            m.start();

            if (listener != null) {
                m.setOnCompletionListener(listener);
            } else {
                m.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        mp.release();
                    }
                });
            }

        } catch (Exception e) {
            m.release();
            m = null;
        }

        return m;
    }

    /**
     * Shows or hides the single WaitDialog created in onCreate.
     */
    public void setWaitScreen(boolean needShow) {
        if (needShow) {
            mWaitDialog.show();
        } else {
            mWaitDialog.dismiss();
        }
    }

    /**
     * Each call builds a new ParentalPopup around the given callback.
     */
    public void showParentalGate(IParentalPopup callback) {

        ParentalPopup popup = new ParentalPopup(this, callback);
        popup.showParentalControl(0, true);
    }


    // BILL ************************************************************************************************************
    public void onPurchase() {
        isPurchased = true;
    }

    /**
     * Reads the flag saved by fullVersionPurchased and purchaseReset, false when it was never
     * saved.
     */
    public boolean isFullVersion() {
        return Settings.load("full_version", this, false);
    }

    /**
     * The purchase result returns through onActivityResult with RC_REQUEST and then reaches
     * mPurchaseFinishedListener.
     */
    public void buyFullVersion() {
        // launch the full version purchase UI flow.
        // We will be notified of completion via onIabPurchaseFinishedListener.

        if (mHelper != null)
            mHelper.launchPurchaseFlow(this, SKU_FULL_VERSION, RC_REQUEST,
                    mPurchaseFinishedListener, "");
    }


    @Override
    public void fullVersionPurchased(Purchase purchase) {
        // The flag is saved before onPurchase, so isFullVersion and isPurchased both read true
        // afterwards.
        Settings.save("full_version", true, this);
        onPurchase();
    }

    @Override
    public void purchaseReset() {
        // isPurchased keeps its current value until the next onCreate reads this flag.
        Settings.save("full_version", false, this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Pass on the activity result to the helper for handling
        if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
            // not handled, so handle it ourselves (here's where you'd
            // perform any handling of activity results not related to in-app
            // billing...
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
