/*
 * Drives the home screen, both puzzle lists and the parental gate through clicks on a started
 * MainActivity, checking which fragment or dialog is in front after each step. The helpers read
 * the fragment in the R.id.fragment container, click a view inside it and idle the main looper,
 * and fetch the latest dialog. The gate is answered by AppTestSupport, which solves the shown
 * addition and enters either the sum or the sum plus one. The last test builds a ParentalPopup on
 * its own to record which callback each kind of answer reaches.
 */
package com.selnelix.puzzlekitchen;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.selnelix.library.IParentalPopup;
import com.selnelix.library.ParentalPopup;
import com.selnelix.puzzlekitchen.fragment.HomeFragment;
import com.selnelix.puzzlekitchen.fragment.PuzzleListFragment;
import com.selnelix.puzzlekitchen.fragment.SinglePieceGameFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Home screen, puzzle lists, parental gate and back. */
@RunWith(RobolectricTestRunner.class)
public class HomeAndListTest extends AppTestSupport {

    /**
     * The tests tell which screen is showing by the type of the fragment in the container.
     */
    private Fragment top() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment);
    }

    /**
     * Idling after the click lets posted fragment transactions and dialogs appear before the next
     * assertion.
     */
    private void tap(int id) {
        top().getView().findViewById(id).performClick();
        idle();
    }

    /**
     * ShadowDialog tracks only the most recent dialog, so call this right after the click that
     * opens the purchase dialog.
     */
    private AlertDialog purchaseDialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void unlockOpensPurchaseDialogWhoseYesAsksTheGateAndNoCloses() {
        start();
        tap(R.id.idUnlocks);
        AlertDialog dialog = purchaseDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(dialog.isShowing());

        // A second tap opens a new purchase dialog; its Yes button brings up the gate, which is
        // read through ShadowAlertDialog.
        tap(R.id.idUnlocks);
        purchaseDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        answerParentalGate(true);
        // the stand-in store ends the purchase flow unbought
        assertFalse(activity.isFullVersion());
    }

    @Test
    public void moreAppsOpensTheStoreSearchOnlyPastTheGate() {
        start();
        tap(R.id.idMoreApp);
        // A wrong answer must start no activity, so the next started intent is null.
        answerParentalGate(false);
        assertNull(shadowOf(activity).getNextStartedActivity());

        tap(R.id.idMoreApp);
        answerParentalGate(true);
        // getNextStartedActivity removes the intent it returns, so this sees only what the correct
        // answer started.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("market://search?q=pub:Sample+Studio", intent.getDataString());
    }

    @Test
    public void numberPadOverlayHidesWhenTapped() {
        start();
        View pad = top().getView().findViewById(R.id.idNumberPadLayout);
        assertEquals(View.VISIBLE, pad.getVisibility());
        // No idle here, so the overlay has to hide inside the click handler itself.
        pad.performClick();
        assertEquals(View.GONE, pad.getVisibility());
    }

    @Test
    public void listsShowEveryLevelWithLockBadgesAndOpenGameOrPurchase() {
        start();
        tap(R.id.select_multi_button);
        PuzzleListFragment multi = (PuzzleListFragment) top();
        assertFalse(multi.mIsSingleList);
        // The multi list has three rows, as many as StartTest expects multi levels, and its
        // mIsSingleList flag is false.
        assertEquals(3, multi.mListView.getCount());
        activity.onBackPressed();
        idle();

        tap(R.id.select_single_button);
        PuzzleListFragment list = (PuzzleListFragment) top();
        assertEquals(4, list.mListView.getCount());
        // the first locked level is index 2; the list frees one more, so only index 3 is locked
        assertEquals(3, list.mLockNo);
        // Checks each of the four rows: only i == 3, the index mLockNo holds, shows a VISIBLE lock
        // badge.
        for (int i = 0; i < 4; i++) {
            View item = list.mAdapter.getView(i, null, list.mListView);
            int badge = item.findViewById(R.id.lockImageView).getVisibility();
            assertEquals(i == 3 ? View.VISIBLE : View.INVISIBLE, badge);
        }

        // Tapping the locked row opens the purchase dialog and leaves the list in front; the
        // dialog is dismissed before the next tap.
        list.mListView.performItemClick(null, 3, 3);
        idle();
        assertTrue(purchaseDialog().isShowing());
        assertTrue(top() instanceof PuzzleListFragment);
        purchaseDialog().dismiss();

        list.mListView.performItemClick(null, 2, 2);
        idle();
        assertTrue(top() instanceof SinglePieceGameFragment);

        // Each back press pops one screen: game to list, then list to home. Back on home finishes
        // the activity instead of leaving the container empty.
        tap(R.id.back_button);
        assertTrue(top() instanceof PuzzleListFragment);
        tap(R.id.back_button);
        assertTrue(top() instanceof HomeFragment);
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void parentalGateSucceedsOnlyOnTheRightAnswer() {
        start();
        final List<String> answers = new ArrayList<String>();
        IParentalPopup record = new IParentalPopup() {
            @Override
            public void onParentSuccess(int id) {
                answers.add("success " + id);
            }

            @Override
            public void onParentFailed(int id) {
                answers.add("failed " + id);
            }
        };
        // The id 7 is passed back unchanged. The gate is shown four times: right answer, wrong
        // answer, OK without typing, and cancel. Only the first succeeds.
        ParentalPopup popup = new ParentalPopup(activity, record);
        popup.showParentalControl(7, true);
        answerParentalGate(true);
        popup.showParentalControl(7, true);
        answerParentalGate(false);
        popup.showParentalControl(7, true);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        popup.showParentalControl(7, true);
        ShadowAlertDialog.getLatestAlertDialog().cancel();
        idle();
        assertEquals("[success 7, failed 7, failed 7, failed 7]", answers.toString());
    }
}
