/*
 * Checks the full-version purchase through the running app, and separately checks the two billing
 * callbacks that InAppQuery builds. The first two tests use AppTestSupport's purchase helper,
 * which lets the billing helper's purchases succeed. They then read activity state after a restart
 * or after returning home. The third test feeds result and SKU pairs straight into the listeners
 * and records what reaches the callback interface, so it needs no activity.
 */
package com.selnelix.puzzlekitchen;

import android.view.View;

import com.selnelix.inApp.inapp.IabHelper;
import com.selnelix.inApp.inapp.IabResult;
import com.selnelix.inApp.inapp.InAppQuery;
import com.selnelix.inApp.inapp.Inventory;
import com.selnelix.inApp.inapp.Purchase;
import com.selnelix.puzzlekitchen.fragment.PuzzleListFragment;
import com.selnelix.puzzlekitchen.fragment.SinglePieceGameFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The purchase flow and the stored full-version flag. */
@RunWith(RobolectricTestRunner.class)
public class BillingTest extends AppTestSupport {
    /**
     * The product id that both listeners are built for; the tests treat only this SKU as the full
     * version.
     */
    private static final String SKU = "com.selnelix.puzzlekitchen.fullversion";

    @Test
    public void aBoughtFullVersionUnlocksEverythingOnTheNextStart() {
        start();
        assertFalse(activity.isPurchased);
        buyThroughTheUnlockText();
        assertTrue(activity.isFullVersion());

        // restart destroys the activity and launches a new one, so isPurchased here has to come
        // from stored state, not from the instance that made the purchase.
        restart();
        assertTrue(activity.isPurchased);
        View home = activity.getSupportFragmentManager().findFragmentById(R.id.fragment).getView();
        assertEquals(View.GONE, home.findViewById(R.id.idUnlocks).getVisibility());
        home.findViewById(R.id.select_single_button).performClick();
        idle();
        PuzzleListFragment list = (PuzzleListFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment);
        // Index 3 is the single level that shows a lock before purchase; after buying, its badge
        // is INVISIBLE and a tap opens the game instead of the purchase dialog.
        View locked = list.mAdapter.getView(3, null, list.mListView);
        assertEquals(View.INVISIBLE, locked.findViewById(R.id.lockImageView).getVisibility());
        list.mListView.performItemClick(null, 3, 3);
        idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fragment) instanceof SinglePieceGameFragment);
    }

    @Test
    public void aPurchaseInTheRunningAppHidesTheUnlockTextOnceHomeIsBack() {
        start();
        buyThroughTheUnlockText();
        assertTrue(activity.isPurchased);
        activity.findViewById(R.id.select_single_button).performClick();
        idle();
        // Going to the list and back brings the home screen up again, which is when the unlock
        // text is expected to read the purchase flag.
        activity.findViewById(R.id.back_button).performClick();
        idle();
        assertEquals(View.GONE, activity.findViewById(R.id.idUnlocks).getVisibility());
    }

    @Test
    public void inAppQueryReportsOnlyTheSkusOwnAnswers() {
        final List<String> calls = new ArrayList<String>();
        InAppQuery.IInAppQuery record = new InAppQuery.IInAppQuery() {
            @Override
            public void fullVersionPurchased(Purchase purchase) {
                calls.add("bought " + purchase.getSku());
            }

            @Override
            public void purchaseReset() {
                calls.add("reset");
            }
        };
        IabResult ok = new IabResult(IabHelper.BILLING_RESPONSE_RESULT_OK);
        IabResult failed = new IabResult(IabHelper.IABHELPER_USER_CANCELLED);
        IabHelper.OnIabPurchaseFinishedListener purchase = InAppQuery.getIabPurchaseFinishedListener(SKU, record);
        // The purchase listener gets a failed result, an OK result for another SKU and an OK
        // result for this SKU.
        purchase.onIabPurchaseFinished(failed, null);
        purchase.onIabPurchaseFinished(ok, new Purchase("other"));
        purchase.onIabPurchaseFinished(ok, new Purchase(SKU));

        IabHelper.QueryInventoryFinishedListener query = InAppQuery.getQueryInventoryFinishedListener(SKU, record);
        query.onQueryInventoryFinished(failed, null);
        query.onQueryInventoryFinished(ok, new Inventory(Collections.singleton("other")));
        query.onQueryInventoryFinished(ok, new Inventory(Collections.singleton(SKU)));
        // Six results go in but only three answers are expected, in call order, so most of the
        // failed and other-SKU results must reach neither callback.
        assertEquals("[bought " + SKU + ", reset, bought " + SKU + "]", calls.toString());
    }
}
