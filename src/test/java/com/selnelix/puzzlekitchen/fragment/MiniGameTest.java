/*
 * Each test launches the app, finishes level 1 or 2 with one placed piece, and lands in that
 * level's mini game: clouds for level 1, physics pop pieces for level 2. It then taps views or
 * presses back and advances the main looper's clock, checking which fragment is on top. Frames are
 * paused before each test, so animations progress only as the clock is advanced.
 */
package com.selnelix.puzzlekitchen.fragment;

import android.view.View;
import android.view.ViewGroup;

import com.calsadex.physicslayout.PhysicsFrameLayout;
import com.selnelix.puzzlekitchen.R;

import org.jbox2d.dynamics.World;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The cloud and pop mini games, reached by finishing their levels. */
@RunWith(RobolectricTestRunner.class)
public class MiniGameTest extends GameTestSupport {

    @Before
    public void framesWaitForTheClock() {
        // as on a device, the clouds' 35 s rise takes 35 s rather than one idle of the looper
        ShadowChoreographer.setPaused(true);
    }

    /** The ten clouds and, after them, their ten animals. */
    private List<View> clouds() throws Exception {
        // Finishing level 1 must open the cloud game, or the cast fails.
        CloudMiniGameFragment game = (CloudMiniGameFragment) finishSingleLevel(1);
        ViewGroup panel = (ViewGroup) game.getView().findViewById(R.id.movingPanel);
        assertEquals(20, panel.getChildCount());
        List<View> views = new ArrayList<View>();
        for (int i = 0; i < 20; i++)
            views.add(panel.getChildAt(i % 10 * 2 + i / 10));
        return views;
    }

    @Test
    public void poppingAllTenCloudsDropsTheirAnimalsAndGoesBack() throws Exception {
        List<View> views = clouds();
        for (int i = 0; i < 10; i++) {
            View animal = views.get(10 + i);
            // A larger translationY after the pop and one second shows the animal has dropped.
            float before = animal.getTranslationY();
            views.get(i).performClick();
            advance(1000);
            assertTrue(animal.getTranslationY() > before);
        }
        // The game returns to the list only after a delay following the tenth pop.
        advance(2000);
        assertTrue(top() instanceof PuzzleListFragment);
    }

    @Test
    public void aCloudCountsOnceAndOnlyTheLastPopEndsTheGame() throws Exception {
        List<View> views = clouds();
        // Cloud 0 is tapped again on every pass and twice when i is 0. Nine distinct clouds popped
        // must still leave the game running, so repeated taps add nothing.
        for (int i = 0; i < 9; i++) {
            views.get(0).performClick();
            views.get(i).performClick();
        }
        advance(3000);
        assertTrue(top() instanceof CloudMiniGameFragment);
        views.get(9).performClick();
        advance(2000);
        assertTrue(top() instanceof PuzzleListFragment);
    }

    @Test
    public void backRightAfterTheLastCloudLeavesTheUserWhereTheyWent() throws Exception {
        List<View> views = clouds();
        for (int i = 0; i < 10; i++)
            views.get(i).performClick();
        // The first back leaves the game for the list, and the second goes on to home. After the 2
        // s the game's own return would take, home must still be on top.
        top().getView().findViewById(R.id.back_button).performClick();
        idle();
        top().getView().findViewById(R.id.back_button).performClick();
        advance(2000);
        assertTrue(top() instanceof HomeFragment);
    }

    @Test
    public void unpoppedCloudsGoBackWhenTheRiseTimesOut() throws Exception {
        clouds();
        // The 35 s rise plus the return ends between 36.8 s and 37.2 s after the game opened.
        advance(36800);
        assertTrue(top() instanceof CloudMiniGameFragment);
        advance(400);
        assertTrue(top() instanceof PuzzleListFragment);
    }

    @Test
    public void tappingEveryPopPieceRemovesItsBodyAndGoesBack() throws Exception {
        PopRotateMiniGameFragment game = (PopRotateMiniGameFragment) finishSingleLevel(2);
        PhysicsFrameLayout layout = (PhysicsFrameLayout) game.getView().findViewById(R.id.physics_layout);
        World world = layout.getPhysics().getWorld();
        assertEquals(10, layout.getChildCount());
        // The count also includes the static walls body, so only the change is checked. Each tap
        // must remove exactly one body: after tap i the world holds bodies - i - 1.
        int bodies = world.getBodyCount();
        for (int i = 0; i < 10; i++) {
            View piece = layout.getChildAt(i);
            // Physics.createBody set this tag during layout, and the tap must clear it and hide
            // the piece.
            assertNotNull(piece.getTag(R.id.physics_layout_body_tag));
            piece.performClick();
            assertNull(piece.getTag(R.id.physics_layout_body_tag));
            assertEquals(View.INVISIBLE, piece.getVisibility());
            assertEquals(bodies - i - 1, world.getBodyCount());
            advance(100);
            assertTrue(top() instanceof PopRotateMiniGameFragment);
        }
        advance(2000);
        assertTrue(top() instanceof PuzzleListFragment);
    }

    @Test
    public void backRightAfterTheLastPopPieceLeavesTheUserOnTheList() throws Exception {
        PopRotateMiniGameFragment game = (PopRotateMiniGameFragment) finishSingleLevel(2);
        ViewGroup layout = (ViewGroup) game.getView().findViewById(R.id.physics_layout);
        for (int i = 0; i < 10; i++)
            layout.getChildAt(i).performClick();
        game.getView().findViewById(R.id.back_button).performClick();
        for (int i = 0; i < 30; i++)
            advance(100); // in steps, so that frames run between them
        assertTrue(top() instanceof PuzzleListFragment);
    }
}
