/*
 * Starts the app and checks what it loads: the config, four single and three multi levels, a
 * non-null mFace, no purchase, the home fragment in front, the menu music playing, and at least
 * one request to the ad server's /ad path. The printed line is a readable sign that the start
 * worked.
 */
package com.selnelix.puzzlekitchen;

import android.media.MediaPlayer;

import com.selnelix.puzzlekitchen.app.SelnelixApp;
import com.selnelix.puzzlekitchen.fragment.HomeFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The app starts to its home screen. Also the README's start command. */
@RunWith(RobolectricTestRunner.class)
public class StartTest extends AppTestSupport {

    @Test
    public void startsToHomeScreenWithLevelsMusicAndAdData() throws Exception {
        // The local ad server starts before the activity so the app's ad request has somewhere to
        // go.
        adserver.AdServer.start(18731);
        start();

        assertNotNull(SelnelixApp.config);
        assertEquals(4, activity.mSingleLevel.size());
        assertEquals(3, activity.mMultiLevel.size());
        assertNotNull(activity.mFace);
        assertFalse(activity.isPurchased);
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fragment) instanceof HomeFragment);
        MediaPlayer menuSong = ReflectionHelpers.getField(activity, "mMainMusicPlayer");
        assertTrue(menuSong.isPlaying());
        // The ad request runs off the main thread, so the check polls with real time.
        assertTrue(waitFor(() -> adserver.AdServer.hits("/ad") > 0));
        System.out.println("Home screen up: " + activity.mSingleLevel.size() + " single and "
                + activity.mMultiLevel.size() + " multi levels, ad data requested");
    }
}
