package com.selnelix.puzzlekitchen.fragment;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;

import com.selnelix.puzzlekitchen.AppTestSupport;
import com.selnelix.puzzlekitchen.R;
import com.selnelix.puzzlekitchen.object.GameScene;

/** Opens a level from the app's start and drags its pieces as a finger would. */
public abstract class GameTestSupport extends AppTestSupport {

    protected Fragment top() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment);
    }

    protected SinglePieceGameFragment openLevel(boolean single, int position) throws InterruptedException {
        start();
        top().getView().findViewById(single ? R.id.select_single_button : R.id.select_multi_button).performClick();
        advance(500);
        ((PuzzleListFragment) top()).mListView.performItemClick(null, position, position);
        advance(500);
        return drawScreen();
    }

    /** Waits until the game shows its first pieces, drawing frames as a device would. */
    protected SinglePieceGameFragment drawScreen() throws InterruptedException {
        SinglePieceGameFragment game = (SinglePieceGameFragment) top();
        View screen = activity.getWindow().getDecorView();
        for (int i = 0; i < 100 && (game.mTopPiece == null || game.mTopPiece.rectInScene == null); i++) {
            advance(20);
            // Robolectric lays the screen out but draws no frame
            screen.draw(new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888)));
            Thread.sleep(10); // the image loader's threads
        }
        return game;
    }

    private static void touch(View root, int action, int x, int y) {
        long now = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    /** Drags the piece of a slot so that its centre lands (dx, dy) from its place, and lets go. */
    protected static void drag(SinglePieceGameFragment game, boolean top, int dx, int dy) {
        View root = game.getView();
        GameScene scene = (GameScene) root.findViewById(R.id.gameScene);
        Rect slot = top ? scene.draggableTopRect : scene.draggableBottomRect;
        Rect place = (top ? game.mTopPiece : game.mBottomPiece).rectInScene;
        touch(root, MotionEvent.ACTION_DOWN, slot.centerX(), slot.centerY());
        touch(root, MotionEvent.ACTION_MOVE, place.centerX() + dx, place.centerY() + dy);
        touch(root, MotionEvent.ACTION_UP, place.centerX() + dx, place.centerY() + dy);
        idle();
    }

    /** Opens a level of one piece and places it; returns its end screen as soon as it shows. */
    protected Fragment finishSingleLevel(int position) throws InterruptedException {
        SinglePieceGameFragment game = openLevel(true, position);
        drag(game, true, 0, 0);
        for (int i = 0; i < 100 && top() == game; i++)
            advance(100);
        advance(100);
        return top();
    }
}
