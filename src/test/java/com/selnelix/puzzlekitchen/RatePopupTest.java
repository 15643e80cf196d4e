/*
 * Tests when the rate popup appears and what its buttons do, based on a start counter kept in the
 * RATE_APP_SETTINGS shared preferences. ratePopupShows resets the dialog shadow before showing, so
 * a non-null latest dialog proves that call opened one. The first test follows the app through
 * restarts after a purchase, while the others clear the preferences and raise the counter
 * directly. On the first screen, Yes leads to a second screen: positive rates, neutral is later
 * and negative is never. Negative on the first screen is no.
 */
package com.selnelix.puzzlekitchen;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.selnelix.com.selnelix.rateutilities.RatePopup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The rate popup of the full version. */
@RunWith(RobolectricTestRunner.class)
public class RatePopupTest extends AppTestSupport {

    private static boolean ratePopupShows(RatePopup popup) {
        ShadowAlertDialog.reset();
        popup.ShowRatePopup();
        return ShadowAlertDialog.getLatestAlertDialog() != null;
    }

    private static void press(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        idle();
    }

    @Test
    public void theSecondStartOfTheFullVersionAsksForARating() {
        start();
        buyThroughTheUnlockText();
        restart(); // counted once on stop
        // After this reset, the only dialog seen is the one the second restart opens.
        ShadowAlertDialog.reset();
        restart(); // counted twice
        AlertDialog first = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(first.isShowing());
        press(DialogInterface.BUTTON_POSITIVE);
        press(DialogInterface.BUTTON_POSITIVE); // rate
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals("https://play.google.com/store/apps/details?id=com.selnelix.puzzlekitchen"
                + "&referrer=utm_source%3DRateApp%26utm_medium%3DratePopUp", store.getDataString());
        // Exactly three Analytics log lines are expected: one for showing, one for the first Yes
        // and one for rating.
        assertEquals(3, ShadowLog.getLogsForTag("Analytics").size()); // show, yes, rate
        // Once the user has rated, asking again opens nothing.
        assertFalse(ratePopupShows(activity.mRatePopUp));
    }

    @Test
    public void showsAtTwoAndEveryFifthStartUnlessOptedOutAndKeepsItsCount() {
        start();
        activity.getSharedPreferences(RatePopup.RATE_APP_SETTINGS, Context.MODE_PRIVATE).edit().clear().commit();
        // The counter is raised through this instance but shown through new ones, which shows the
        // count is read from preferences, not held in the object.
        RatePopup popup = new RatePopup(activity, true, activity);
        boolean[] shown = new boolean[11];
        for (int count = 1; count <= 10; count++) {
            popup.IncreaseStartCounter();
            shown[count] = ratePopupShows(new RatePopup(activity, true, activity));
        }
        // Worked: counts 2, 5 and 10 show the popup; 1, 3, 4, 6 and 9 do not. That means it shows
        // at two and at multiples of five.
        assertTrue(shown[2] && shown[5] && shown[10]);
        assertFalse(shown[1] || shown[3] || shown[4] || shown[6] || shown[9]);
        assertEquals(10, new RatePopup(activity, false, activity).GetStartCounter());

        // These presses act on the dialog left open at count 10.
        press(DialogInterface.BUTTON_POSITIVE);
        press(DialogInterface.BUTTON_NEGATIVE); // never
        for (int i = 0; i < 5; i++)
            popup.IncreaseStartCounter();
        // The counter keeps rising after the opt-out, yet at 15, a multiple of five, nothing
        // shows.
        assertEquals(15, popup.GetStartCounter());
        assertFalse(ratePopupShows(popup));
    }

    @Test
    public void laterAndNoKeepAsking() {
        start();
        RatePopup popup = activity.mRatePopUp;
        activity.getSharedPreferences(RatePopup.RATE_APP_SETTINGS, Context.MODE_PRIVATE).edit().clear().commit();
        popup.IncreaseStartCounter();
        popup.IncreaseStartCounter();
        assertTrue(ratePopupShows(popup));
        // Neither no nor later stops the next ask, and neither starts the store.
        press(DialogInterface.BUTTON_NEGATIVE); // no
        assertTrue(ratePopupShows(popup));
        press(DialogInterface.BUTTON_POSITIVE);
        press(DialogInterface.BUTTON_NEUTRAL); // later
        assertTrue(ratePopupShows(popup));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
