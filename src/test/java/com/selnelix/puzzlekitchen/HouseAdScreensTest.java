/*
 * Covers the house ads: the corner button on the home screen, fed by a local AdServer; the
 * full-screen dialog that can follow leaving an end screen; and the older full-screen activity.
 * The button test waits for ad data, shows the button, and checks that a click past the gate opens
 * the ad's link and reports the ad id back to the server. leaveAnEndScreen compares the latest
 * dialog before and after pressing back to tell whether an ad appeared. Ad data is cleared after
 * every test.
 */
package com.selnelix.puzzlekitchen;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.selnelix.housead.AdInfo;
import com.selnelix.housead.GetAdUtil;
import com.selnelix.housead.HouseAdButton;
import com.selnelix.housead.HouseAdFullScreen;
import com.selnelix.housead.HouseAdFullScreenOld;
import com.selnelix.puzzlekitchen.fragment.EndAnimationFragment;
import com.selnelix.puzzlekitchen.fragment.PuzzleListFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import adserver.AdServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The corner button, the full-screen ad and the old full-screen activity. */
@RunWith(RobolectricTestRunner.class)
public class HouseAdScreensTest extends AppTestSupport {

    @After
    public void clearAds() {
        GetAdUtil.clearAdData();
    }

    /**
     * Looks only at direct children of the home fragment's root view; the last HouseAdButton found
     * wins, and null means there is none.
     */
    private HouseAdButton cornerButton() {
        ViewGroup home = (ViewGroup) activity.getSupportFragmentManager().findFragmentById(R.id.fragment).getView();
        HouseAdButton button = null;
        for (int i = 0; i < home.getChildCount(); i++)
            if (home.getChildAt(i) instanceof HouseAdButton)
                button = (HouseAdButton) home.getChildAt(i);
        return button;
    }

    @Test
    public void cornerButtonShowsTheServersAdAndOpensItsLinkPastTheGate() throws Exception {
        AdServer.start(18731);
        start();
        final String pkg = activity.getPackageName();
        // Ad data arrives from a background request, so waitFor polls with real sleeps until the
        // data is valid.
        assertTrue(waitFor(() -> GetAdUtil.isPopupValid(GetAdUtil.getAdData(pkg))));
        AdInfo ad = GetAdUtil.getAdData(pkg);
        // the home screen takes the new ad when it comes back to the front
        controller.pause().resume();
        // The button starts GONE and must be VISIBLE after 300 ms of looper time.
        HouseAdButton button = cornerButton();
        assertEquals(View.GONE, button.getVisibility());
        advance(300);
        assertEquals(View.VISIBLE, button.getVisibility());

        // Counting finish hits before the click lets the new hit be found by its index, whatever
        // earlier hits exist.
        int finishHits = AdServer.finishHits().size();
        button.performClick();
        answerParentalGate(true);
        Intent link = shadowOf(activity).getNextStartedActivity();
        assertEquals(ad.PopupLink, link.getDataString());
        assertTrue(waitFor(() -> AdServer.finishHits().size() > finishHits));
        assertEquals(ad.AdId, AdServer.finishHits().get(finishHits));
    }

    /** Shows an end screen over the list and leaves it; returns the full-screen ad if one came. */
    private HouseAdFullScreen leaveAnEndScreen() {
        activity.pushFragments(new PuzzleListFragment(), false, true);
        activity.pushFragments(EndAnimationFragment.newInstance(null, activity.mSingleLevel.get(0).animation_data), false, false);
        idle();
        Dialog before = ShadowDialog.getLatestDialog();
        activity.findViewById(R.id.back_button).performClick();
        idle();
        Dialog ad = ShadowDialog.getLatestDialog();
        // Compares by identity: if back opened nothing, getLatestDialog still returns the earlier
        // dialog, and that must not count as an ad.
        return ad != before && ad instanceof HouseAdFullScreen ? (HouseAdFullScreen) ad : null;
    }

    @Test
    public void fullScreenAdOnEveryThirdEndScreenClosesAfterFiveSecondsOrOnItsButton() {
        // the fallback ads, whatever an earlier test left: no server ad to show
        AdServer.stop();
        GetAdUtil.clearAdData();
        start();
        HouseAdFullScreen ad = leaveAnEndScreen();
        assertTrue(ad.isShowing());
        // 6000 ms is past the five seconds after which the ad closes by itself.
        advance(6000);
        assertFalse(ad.isShowing());
        // Worked count: exit 1 shows the ad, exits 2 and 3 show none, and exit 4 shows it again,
        // so the ad comes every third exit.
        assertEquals(null, leaveAnEndScreen());
        assertEquals(null, leaveAnEndScreen());

        ad = leaveAnEndScreen();
        assertNotNull(ad);
        ad.findViewById(R.id.la_advertise).performClick();
        answerParentalGate(true);
        assertFalse(ad.isShowing());
        // The link opens only after the gate, and its URL carries the fullScreenAd marker.
        assertTrue(shadowOf(activity).getNextStartedActivity().getDataString().contains("fullScreenAd"));

        // Setting adCounter to 0 makes the next exit show an ad without three more end screens.
        activity.adCounter = 0;
        ad = leaveAnEndScreen();
        ad.findViewById(R.id.iv_close).performClick();
        advance(2000);
        assertFalse(ad.isShowing());

        activity.adCounter = 0;
        // With isPurchased set, even a zeroed counter gives no ad.
        activity.isPurchased = true;
        assertEquals(null, leaveAnEndScreen());
    }

    @Test
    public void oldFullScreenAdShowsAnAdOpensItsLinkAndClosesOnItsButton() {
        // The old ad screen is its own activity, built alone without MainActivity.
        HouseAdFullScreenOld old = Robolectric.buildActivity(HouseAdFullScreenOld.class).setup().get();
        View ad = old.findViewById(R.id.btnFullScreenAd);
        assertNotNull(ad.getBackground());
        ad.performClick();
        assertTrue(shadowOf(old).getNextStartedActivity().getDataString().contains("utm_medium%3DfullScreenAd"));
        old.findViewById(R.id.btnClose).performClick();
        assertTrue(old.isFinishing());
    }
}
