/*
 * Exercises the game screens, the end animation and the level JSON parser. It builds on
 * GameTestSupport's helpers, which open a level by list and index, draw the screen and drag a
 * piece to an offset from its target. Time is stepped on the main looper in multiples of SOUND_MS,
 * because the game waits for its success and completion sounds before moving on. After each step
 * the tests assert which fragment is in front. The parser test calls Level.getListLevel directly
 * on handwritten lenient JSON.
 */
package com.selnelix.puzzlekitchen.fragment;

import android.media.MediaPlayer;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.selnelix.puzzlekitchen.R;
import com.selnelix.puzzlekitchen.object.GameScene;
import com.selnelix.puzzlekitchen.object.Level;
import com.selnelix.puzzlekitchen.object.PieceInScene;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The puzzle game and its end animation. */
@RunWith(RobolectricTestRunner.class)
public class GameTest extends GameTestSupport {

    @Test
    public void placingTheOnlyPieceEndsTheLevelInItsEndAnimationThenBackToTheList() throws Exception {
        // The first single level has one piece, in the top slot; the bottom slot is GONE.
        SinglePieceGameFragment game = openLevel(true, 0);
        ImageView topSlot = (ImageView) game.getView().findViewById(R.id.topDragImageView);
        assertEquals(View.VISIBLE, topSlot.getVisibility());
        assertEquals(View.GONE, game.getView().findViewById(R.id.downDragImageView).getVisibility());
        PieceInScene piece = game.mTopPiece;
        assertNotNull(piece.rectInScene);

        // A zero offset lands exactly on the target, which matches the piece and hides its slot.
        drag(game, true, 0, 0);
        assertTrue(piece.isMatched);
        assertEquals(View.GONE, topSlot.getVisibility());
        advance(SOUND_MS + 100); // success sound ends, completion sound starts
        advance(SOUND_MS + 100); // completion sound ends
        EndAnimationFragment end = (EndAnimationFragment) top();

        MediaPlayer music = ReflectionHelpers.getField(activity, "mMainMusicPlayer");
        assertTrue(music.isPlaying());
        ImageView frame = (ImageView) end.getView().findViewById(R.id.animationView);
        // Frames load through the image loader off the main thread, so this polls for a drawable.
        assertTrue(waitFor(() -> frame.getDrawable() != null));
        // Eight frames 100 ms apart, plus one second, is enough for the animation to finish and
        // return to the list.
        advance(8 * 100 + 1000);
        assertTrue(top() instanceof PuzzleListFragment);
    }

    @Test
    public void theEndAnimationShowsItsFramesInOrderAndGoesOnWhereAPauseLeftIt() throws Exception {
        start();
        activity.pushFragments(new PuzzleListFragment(), false, true);
        idle();
        final List<String> shown = new ArrayList<String>();
        ImageLoader loader = ImageLoader.getInstance();
        // Replaces the ImageLoader singleton with a recorder that keeps the text between the last
        // '_' and the last '.' of each URI; anim_4.png gives "4". The finally block restores the
        // real loader for later tests.
        ReflectionHelpers.setStaticField(ImageLoader.class, "instance", new ImageLoader() {
            @Override
            public void displayImage(String uri, ImageView imageView, DisplayImageOptions options) {
                shown.add(uri.substring(uri.lastIndexOf('_') + 1, uri.lastIndexOf('.')));
            }
        });
        try {
            activity.pushFragments(EndAnimationFragment.newInstance(null, activity.mSingleLevel.get(0).animation_data), false, false);
            advance(350);
            controller.pause().resume(); // the user leaves the app and comes back
            advance(8 * 100);
        } finally {
            ReflectionHelpers.setStaticField(ImageLoader.class, "instance", loader);
        }
        // Worked: by 350 ms frames 1 to 4 have shown. Pause and resume show frame 4 again, and the
        // animation then goes on through 8 rather than starting over.
        assertEquals(Arrays.asList("1", "2", "3", "4", "4", "5", "6", "7", "8"), shown);
        advance(1000);
        assertFalse(top() instanceof EndAnimationFragment);
    }

    @Test
    public void theGameComesBackAtHomeWhenTheSystemRecreatesItsActivity() throws Exception {
        openLevel(true, 0);
        // After a recreate the game does not come back; the app shows home.
        controller.recreate();
        activity = controller.get();
        idle();
        assertTrue(top() instanceof HomeFragment);
    }

    @Test
    public void thePieceAreaFollowsAResizeTo4By3AndStaysBesideTheMenu() throws Exception {
        SinglePieceGameFragment game = openLevel(true, 0);
        GameScene scene = (GameScene) game.getView().findViewById(R.id.gameScene);
        // Worked: at 640 by 480 the piece area is 640 minus mMenuWidth wide, with non-negative
        // left padding, so it fills the space beside the menu.
        scene.layout(0, 0, 640, 480);
        int menu = ReflectionHelpers.getField(scene, "mMenuWidth");
        int left = ReflectionHelpers.getField(scene, "mAreaPaddingLeft");
        int width = ReflectionHelpers.getField(scene, "mAreaRealWidth");
        assertTrue(left >= 0);
        assertEquals(640 - menu, width);
    }

    @Test
    public void aPieceSnapsOnlyWithin50PixelsOnBothAxes() throws Exception {
        // Worked on single level 1: an offset of 50 on x fails, 50 on y fails, and 49 on both
        // matches, so each axis must be under 50.
        SinglePieceGameFragment game = openLevel(true, 1);
        PieceInScene piece = game.mTopPiece;
        drag(game, true, 50, 0);
        assertFalse(piece.isMatched);
        drag(game, true, 0, -50);
        assertFalse(piece.isMatched);
        drag(game, true, 49, -49);
        assertTrue(piece.isMatched);
    }

    @Test
    public void theLevelEndsOnlyWhenBothSlotsAreEmpty() throws Exception {
        // The first multi level has a piece in each slot.
        SinglePieceGameFragment game = openLevel(false, 0);
        PieceInScene first = game.mTopPiece;
        PieceInScene second = game.mBottomPiece;
        drag(game, true, 0, 0);
        assertTrue(first.isMatched);
        // After the first match, three sound lengths pass and the game stays in front with the
        // bottom slot still shown.
        advance(3 * SOUND_MS);
        assertTrue(top() instanceof SinglePieceGameFragment);
        assertEquals(View.VISIBLE, game.getView().findViewById(R.id.downDragImageView).getVisibility());

        drag(game, false, 0, 0);
        assertTrue(second.isMatched);
        advance(SOUND_MS + 100);
        advance(SOUND_MS + 100);
        assertTrue(top() instanceof EndAnimationFragment);
    }

    @Test
    public void aLevelWithNeitherAnimationNorMiniGameStays() throws Exception {
        start();
        // Pushes single level 3 directly, skipping the list's lock; this level has neither an
        // animation nor a mini game.
        activity.pushFragments(SinglePieceGameFragment.newInstance(activity.mSingleLevel.get(3)), true, true);
        idle();
        SinglePieceGameFragment game = drawScreen();
        PieceInScene piece = game.mTopPiece;
        drag(game, true, 0, 0);
        assertTrue(piece.isMatched);
        advance(3 * SOUND_MS);
        assertTrue(top() == game);
    }

    @Test
    public void levelParsingNeedsTheRequiredKeysAndDefaultsTheOptionalOnes() throws Exception {
        // data leaves level_data open so each level can close it or add mini_game first; keys are
        // unquoted, so the parser has to accept lenient JSON.
        String data = "{piece_failed_sound:p,background_image:b,level_directory:d,side_bar_background_image:s,"
                + "completion_sound:c";
        String piece = "{center_x:1,center_y:2,success_sound:s,failed_sound:f,image:i,mask_color:m}";
        StringBuffer json = new StringBuffer("[{level_name:a,level_preview_image:a,level_data:" + data + "},"
                + "pieces:[" + piece + ",5]},"
                + "{locked:true,level_name:b,level_preview_image:b,level_data:" + data
                + ",mini_game:{number:2,sound:s,hit_sound:h,image:x}},"
                + "animation_data:{time_between_frames:1,repeat_count:1,animation_folder:f,sound:s},pieces:[]},"
                + "{level_preview_image:c,level_data:" + data + "},pieces:[]},"
                + "{level_name:d,level_preview_image:d,level_data:" + data + "},pieces:[]}]");
        ArrayList<Level> levels = new ArrayList<Level>();
        // Fills the list passed in.
        Level.getListLevel(json, levels);

        // the third level has no name: parsing stops there and keeps the levels before it
        assertEquals(2, levels.size());
        Level plain = levels.get(0);
        assertFalse(plain.locked);
        assertNull(plain.animation_data);
        assertNull(plain.level_data.mini_game);
        // The pieces array holds the piece and the number 5, yet one piece is kept.
        assertEquals(1, plain.pieces.size());
        // The completion sound gets a sounds/ prefix.
        assertEquals("sounds/c", plain.getCompletionSound());
        Level full = levels.get(1);
        assertTrue(full.locked);
        assertEquals("assets://Mini Game Clouds/x.png", full.level_data.mini_game.getImageAssetURI());
        assertNull(full.level_data.mini_game.failed_sound);
        // Frame URIs are numbered from 1, so list index 7 is anim_8.
        assertEquals("assets://Animations/f/anim_8.png", full.animation_data.getImagesURLList().get(7));
    }
}
