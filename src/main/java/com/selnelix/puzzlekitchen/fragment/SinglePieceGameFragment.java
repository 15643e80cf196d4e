/*
 * Runs one puzzle level in which the player drags pieces from two slot images, top and bottom,
 * onto their places in a GameScene. After the scene's first layout, each slot is sized and placed
 * on the scene's draggable rectangle and filled with a piece. onTouch picks the touched slot,
 * scales it up and moves it with the finger. Once the slot's centre comes within
 * GameConfig.MATCHING_THRESHOLD of the piece's target centre on both axes, the piece is marked
 * matched and that slot is refilled with the scene's next piece. When both slots run out, the
 * completion sound plays after any success sound still playing, and endGame then opens an end
 * animation or a mini-game.
 */
package com.selnelix.puzzlekitchen.fragment;

import android.animation.Animator;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.selnelix.housead.HouseAdFullScreen;
import com.selnelix.puzzlekitchen.R;
import com.selnelix.puzzlekitchen.object.GameScene;
import com.selnelix.puzzlekitchen.object.Level;
import com.selnelix.puzzlekitchen.object.PieceInScene;
import com.selnelix.puzzlekitchen.utils.GameConfig;
import com.selnelix.puzzlekitchen.utils.Utils;

/**
 * Use the {@link SinglePieceGameFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class SinglePieceGameFragment extends BaseFragment implements View.OnTouchListener {

    /**
     * Tag for the Log.i calls in the layout callback and in every touch event.
     */
    final String TAG = "SinglePieceGameFragment";

    /**
     * Scene view that supplies the two draggable slot rectangles, hands out pieces and redraws
     * them once matched.
     */
    private GameScene mScene;
    private OnFragmentInteractionListener mListener;
    /**
     * Set only through newInstance; supplies the completion sound and the animation_data and
     * level_data that endGame uses to choose what to show next.
     */
    private Level mLevel;
    private ImageButton mBackButton;

    private ImageView mTopDragImageView;
    /**
     * Piece shown in the top slot, or null once the scene returned no piece for it; the touch code
     * reads its target rectangle and sounds.
     */
    PieceInScene mTopPiece = null;
    PieceInScene mBottomPiece = null;
    private ImageView mBottomDragImageView;

    /**
     * Player returned for the most recent success sound, so the end-of-game step can wait for it
     * to finish before playing the completion sound.
     */
    MediaPlayer mMediaPlayer = null;

    private HouseAdFullScreen mHouseAdFullScreen = null;

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment SinglePieceGameFragment.
     */
    public static SinglePieceGameFragment newInstance(Level level) {
        // The level is stored straight on the field, and onCreateView passes it to the scene.
        SinglePieceGameFragment fragment = new SinglePieceGameFragment();
        fragment.mLevel = level;
        return fragment;
    }

    public SinglePieceGameFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        final View fragmentView = inflater.inflate(R.layout.fragment_single_piece_game, container, false);

        mScene = (GameScene)fragmentView.findViewById(R.id.gameScene);
        mScene.setLevel(mLevel);


        // Runs on the first global layout only: it removes itself at once and then posts the
        // initial slot setup, so the slots are first sized from the scene's rectangles after the
        // scene has been laid out.
        mScene.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                try {
                    // removeOnGlobalLayoutListener does not exist before API 16 and throws
                    // NoSuchMethodError there, so the older deprecated name is used as the
                    // fallback.
                    mScene.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
                catch (NoSuchMethodError e) {
                    mScene.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
                // Posted, so the slot layout changes run as a later message on the UI thread
                // instead of inside the layout callback itself.
                fragmentView.post(new Runnable() {
                    public void run() {
                        // With false, the top slot takes the scene's first piece and the bottom
                        // slot the next one, and neither plays the pop animation.
                        showTopPiece(false);
                        showBottomPiece(false);
                        Log.i(TAG, "Relayout");
                    }
                });
            }
        });


        mTopDragImageView = (ImageView)fragmentView.findViewById(R.id.topDragImageView);
        mBottomDragImageView = (ImageView)fragmentView.findViewById(R.id.downDragImageView);


        mBackButton = (ImageButton)fragmentView.findViewById(R.id.back_button);
        mBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mActivity.onBackPressed();
            }
        });

        // The listener sits on the fragment's root view, so getX and getY in onTouch are relative
        // to that root, and ACTION_DOWN hit-tests them against the slot views' margins.
        fragmentView.setOnTouchListener(this);


        return fragmentView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Background music is stopped every time the game screen resumes, so only the game's own
        // sounds play here.
        mActivity.stopBackgroundMusic();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }


    /**
     * Places the top slot over draggableTopRect using the left and top margins and the rectangle's
     * size, then loads a piece. true is passed after a match, so the slot takes the next piece and
     * pops; false is passed at setup and takes the first piece. With no piece left, the slot is
     * hidden, and if the bottom slot is already hidden too, the level ends.
     */
    private void showTopPiece(boolean needAnimation) {
        Rect rectOfTop = mScene.draggableTopRect;
        // The parameters are changed in place but only applied through setLayoutParams when a
        // piece exists; otherwise the view is hidden anyway.
        FrameLayout.LayoutParams lParams = (FrameLayout.LayoutParams)mTopDragImageView.getLayoutParams();
        lParams.setMargins(rectOfTop.left, rectOfTop.top, 0, 0);
        lParams.width = rectOfTop.width();
        lParams.height = rectOfTop.height();

        if (needAnimation) {
            mTopPiece = mScene.getNextPiece();
        }
        else {
            mTopPiece = mScene.getFirstPiece();
        }

        if (null != mTopPiece) {
            mTopDragImageView.setVisibility(View.VISIBLE);

            mTopDragImageView.setImageBitmap(mTopPiece.mImage);
            mTopDragImageView.setLayoutParams(lParams);

            if (needAnimation) {
                // A matched drag leaves the view translated and scaled, because ACTION_MOVE clears
                // mDraggingView without animating back; resetting here snaps the new piece back
                // into the slot at size 1.
                mTopDragImageView.setTranslationX(0);
                mTopDragImageView.setTranslationY(0);
                mTopDragImageView.setScaleX(1.0F);
                mTopDragImageView.setScaleY(1.0F);
                // Pop effect: grows to 2x in 250 ms, then shrinks back to 1x in 250 ms. The
                // listener is cleared for the shrink step because ViewPropertyAnimator keeps its
                // listener for later animations, and otherwise each shrink would trigger another
                // grow.
                mTopDragImageView.animate().scaleX(2.0F).scaleY(2.0F).setDuration(250)
                        .setListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animator) {

                            }

                            @Override
                            public void onAnimationEnd(Animator animator) {
                                mTopDragImageView.animate().scaleX(1.0F).scaleY(1.0F).setDuration(250)
                                        .setListener(null).start();
                            }

                            @Override
                            public void onAnimationCancel(Animator animator) {

                            }

                            @Override
                            public void onAnimationRepeat(Animator animator) {

                            }
                        })
                        .start();
            }
        }
        else {
            mTopDragImageView.setImageBitmap(null);
            mTopDragImageView.setVisibility(View.GONE);

            // The game ends only when both slots are GONE; whichever slot empties second reaches
            // this branch.
            if (mBottomDragImageView.getVisibility() == View.GONE) {
                // end game
                if (null==mMediaPlayer || (!mMediaPlayer.isPlaying())) {
                    mActivity.playSound(mLevel.getCompletionSound(), false, new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mediaPlayer) {
                            mediaPlayer.release();
                            endGame();
                        }
                    });
                }
                else {
                    // A success sound is still playing, so its completion listener is replaced.
                    // When the success sound finishes, that player is released and the completion
                    // sound is posted through a Handler, so it starts from a fresh message instead
                    // of inside the finished player's callback.
                    mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(final MediaPlayer mediaPlayer) {
                            mediaPlayer.release();
                            Handler handler = new Handler();
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    mActivity.playSound(mLevel.getCompletionSound(), false, new MediaPlayer.OnCompletionListener() {
                                        @Override
                                        public void onCompletion(MediaPlayer mediaPlayer) {
                                            mediaPlayer.release();
                                            endGame();
                                        }
                                    });
                                }
                            });
                        }
                    });
                }
            }
        }
    }

    /**
     * Mirrors showTopPiece for draggableBottomRect, except that it always asks the scene for its
     * next piece, whether at setup or on refill. If this leaves the bottom slot empty while the
     * top slot is already hidden, the same chained completion sound and endGame follow.
     */
    private void showBottomPiece(boolean needAnimation) {
        Rect rectOfBottom = mScene.draggableBottomRect;
        FrameLayout.LayoutParams lParams = (FrameLayout.LayoutParams)mBottomDragImageView.getLayoutParams();
        lParams.setMargins(rectOfBottom.left, rectOfBottom.top, 0, 0);
        lParams.width = rectOfBottom.width();
        lParams.height = rectOfBottom.height();

        // At setup this call comes right after showTopPiece took the first piece. Later refills of
        // either slot also draw from getNextPiece.
        mBottomPiece = mScene.getNextPiece();

        if (null != mBottomPiece) {
            mBottomDragImageView.setVisibility(View.VISIBLE);
            mBottomDragImageView.setImageBitmap(mBottomPiece.mImage);
            mBottomDragImageView.setLayoutParams(lParams);

            if (needAnimation) {
                mBottomDragImageView.setTranslationX(0);
                mBottomDragImageView.setTranslationY(0);
                mBottomDragImageView.setScaleX(1.0F);
                mBottomDragImageView.setScaleY(1.0F);
                mBottomDragImageView.animate().scaleX(2.0F).scaleY(2.0F).setDuration(250)
                        .setListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animator) {

                            }

                            @Override
                            public void onAnimationEnd(Animator animator) {
                                mBottomDragImageView.animate().scaleX(1.0F).scaleY(1.0F).setDuration(250)
                                        .setListener(null).start();
                            }

                            @Override
                            public void onAnimationCancel(Animator animator) {

                            }

                            @Override
                            public void onAnimationRepeat(Animator animator) {

                            }
                        })
                        .start();
            }
        }
        else {
            mBottomDragImageView.setImageBitmap(null);
            mBottomDragImageView.setVisibility(View.GONE);

            // Same end condition as in showTopPiece, checked from the bottom slot's side.
            if (mTopDragImageView.getVisibility() == View.GONE) {
                // end game
                if (null==mMediaPlayer || (!mMediaPlayer.isPlaying())) {
                    mActivity.playSound(mLevel.getCompletionSound(), false, new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mediaPlayer) {
                            mediaPlayer.release();
                            endGame();
                        }
                    });
                }
                else {
                    mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(final MediaPlayer mediaPlayer) {
                            mediaPlayer.release();
                            Handler handler = new Handler();
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    mActivity.playSound(mLevel.getCompletionSound(), false, new MediaPlayer.OnCompletionListener() {
                                        @Override
                                        public void onCompletion(MediaPlayer mediaPlayer) {
                                            mediaPlayer.release();
                                            endGame();
                                        }
                                    });
                                }
                            });
                        }
                    });
                }
            }
        }
    }

    public interface OnFragmentInteractionListener {
        public void onFragmentInteraction(Uri uri);
    }

    /**
     * Forwards the URI to the listener only when one is set; onDetach clears it.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }


    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * Scale that makes the top slot as large as the piece's place in the scene. Taking the larger
     * of the two ratios lets the image cover both dimensions; for example, a 100x100 slot and a
     * 150x120 target give max(1.2, 1.5) = 1.5. mTopPiece must be non-null, which holds because
     * ACTION_DOWN calls this only when the top view is visible.
     */
    private float getScaleForTopPiece() {
        Rect draggableRect = mScene.draggableTopRect;
        Rect pieceInSceneRect = mTopPiece.rectInScene;

        float scaleWidth = 1.0F * pieceInSceneRect.width() / draggableRect.width();
        float scaleHeight = 1.0F * pieceInSceneRect.height() / draggableRect.height();
        return Math.max(scaleHeight, scaleWidth);
    }

    /**
     * Bottom-slot counterpart of getScaleForTopPiece, with the same precondition on mBottomPiece.
     */
    private float getScaleForBottomPiece() {
        Rect draggableRect = mScene.draggableBottomRect;
        Rect pieceInSceneRect = mBottomPiece.rectInScene;

        float scaleWidth = 1.0F * pieceInSceneRect.width() / draggableRect.width();
        float scaleHeight = 1.0F * pieceInSceneRect.height() / draggableRect.height();
        return Math.max(scaleHeight, scaleWidth);
    }

    /**
     * Called from a completion-sound callback, so it first returns if the fragment is no longer
     * visible and resumed, which keeps it from pushing screens after the user has left.
     * animation_data takes precedence over a mini-game, and each next screen gets a screenshot of
     * this view. Mini-game numbers other than 1 and 2, or a level with neither, push nothing.
     */
    private void endGame() {
        if (!this.isVisible() || !this.isResumed()) {
            return;
        }
        if (mLevel.animation_data != null) {
            Bitmap bmpScreenShot = Utils.takeScreenShot(getView());

            EndAnimationFragment endAnimationFragment = EndAnimationFragment.newInstance(bmpScreenShot,
                    mLevel.animation_data);
            mActivity.pushFragments(endAnimationFragment, false, false);
            return;
        }
        else if (mLevel.level_data.mini_game != null) {
            if (mLevel.level_data.mini_game.number == 2) {
                Bitmap bmpScreenShot = Utils.takeScreenShot(getView());

                PopRotateMiniGameFragment fragment = PopRotateMiniGameFragment.newInstance(bmpScreenShot, mLevel.level_data.mini_game);
                mActivity.pushFragments(fragment, false, false);
            }
            else if (mLevel.level_data.mini_game.number == 1) {
                Bitmap bmpScreenShot = Utils.takeScreenShot(getView());

                CloudMiniGameFragment fragment = CloudMiniGameFragment.newInstance(bmpScreenShot, mLevel.level_data.mini_game);
                mActivity.pushFragments(fragment, false, false);
            }
            return;
        }
    }

    /**
     * Raw screen coordinates of the touch-down point; each move sets the translation to the
     * current raw position minus these.
     */
    private int prevX = 0, prevY = 0;
    /**
     * Slot view being dragged, or null. It is set on ACTION_DOWN and cleared on release or on a
     * match.
     */
    private ImageView mDraggingView = null;

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Masking removes the pointer-index bits, so multi-touch actions compare equal to their
        // base constants.
        int action = event.getAction() & MotionEvent.ACTION_MASK;
        switch (action) {
            case MotionEvent.ACTION_DOWN:
            {
                int xInView = (int)event.getX();
                int yInView = (int)event.getY();

                FrameLayout.LayoutParams lTopParams = (FrameLayout.LayoutParams)mTopDragImageView.getLayoutParams();
                FrameLayout.LayoutParams lBottomParams = (FrameLayout.LayoutParams)mBottomDragImageView.getLayoutParams();

                // The top slot is tested first. The bottom slot is tested only when the top one
                // was not hit, so where the two overlap, the top wins.
                if (mTopDragImageView.getVisibility() == View.VISIBLE) {

                    Rect rectOfTopDragged = new Rect(lTopParams.leftMargin, lTopParams.topMargin,
                            lTopParams.leftMargin + lTopParams.width, lTopParams.topMargin + lTopParams.height);
                    if (rectOfTopDragged.contains(xInView, yInView)) {
                        mDraggingView = mTopDragImageView;
                        mDraggingView.bringToFront();
                        prevX = (int) event.getRawX();
                        prevY = (int) event.getRawY();

                        // Grows the slot image to the size the piece will have in the scene while
                        // it is dragged.
                        mDraggingView.animate().scaleX(getScaleForTopPiece()).scaleY(getScaleForTopPiece())
                                .setDuration(GameConfig.ANIMATION_DURATION).start();
                    }
                }

                if (mBottomDragImageView.getVisibility() == View.VISIBLE && mDraggingView==null) {
                    Rect rectOfBottomDragged = new Rect(lBottomParams.leftMargin, lBottomParams.topMargin,
                            lBottomParams.leftMargin + lBottomParams.width, lBottomParams.topMargin + lBottomParams.height);
                    if (rectOfBottomDragged.contains(xInView, yInView)) {
                        mDraggingView = mBottomDragImageView;
                        prevX = (int) event.getRawX();
                        prevY = (int) event.getRawY();

                        mDraggingView.animate().scaleX(getScaleForBottomPiece()).scaleY(getScaleForBottomPiece())
                                .setDuration(GameConfig.ANIMATION_DURATION).start();
                    }
                }
                break;
            }
            case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_OUTSIDE:

                    // A release without a match animates the slot back to its place at scale 1 and
                    // plays that piece's fail sound. After a match mDraggingView is already null,
                    // so nothing happens here.
                    if (null != mDraggingView) {
                        mDraggingView.animate().scaleX(1.0F).scaleY(1.0F).translationX(0).translationY(0)
                                .setDuration(GameConfig.ANIMATION_DURATION).start();

                        if (mDraggingView == mTopDragImageView) {
                            mActivity.playSound(mTopPiece.getFailSound(), false, null);
                        }
                        else {
                            mActivity.playSound(mBottomPiece.getFailSound(), false, null);
                        }
                        mDraggingView = null;
                    }
                    break;
                case MotionEvent.ACTION_MOVE:

                    if (null != mDraggingView) {
                        // Example: touch-down at raw (300,800), finger now at (340,760), giving
                        // translation (40,-40).
                        mDraggingView.setTranslationX(event.getRawX() - prevX);
                        mDraggingView.setTranslationY(event.getRawY() - prevY);

                        // the piece snaps into place once its center is within 50 px of the target
                        if (mDraggingView == mTopDragImageView) {
                            // The view scales about its default centre pivot, so its centre is the
                            // slot rectangle's centre plus the translation. For example, a slot
                            // centre of (200,900) with translation (40,-40) gives (240,860).
                            // Against a target of (250,850), the deltas are 10 and 10, and it
                            // matches if both are below the threshold. The test is strict on each
                            // axis, so the matching area is a square.
                            int currentCenterX = mScene.draggableTopRect.centerX() + (int) mDraggingView.getTranslationX();
                            int currentCenterY = mScene.draggableTopRect.centerY() + (int) mDraggingView.getTranslationY();

                            int targetX = mTopPiece.rectInScene.centerX();
                            int targetY = mTopPiece.rectInScene.centerY();

                            int deltaX = Math.abs(currentCenterX - targetX);
                            int deltaY = Math.abs(currentCenterY - targetY);

                            if (deltaX < GameConfig.MATCHING_THRESHOLD && deltaY < GameConfig.MATCHING_THRESHOLD) {
                                // Marks the piece matched and invalidates the scene, so the scene
                                // redraws with the piece's new state.
                                mTopPiece.isMatched = true;
                                mScene.invalidate();

                                // Cleared before the refill, so the same gesture's ACTION_UP
                                // neither plays a fail sound nor animates the new piece back.
                                mDraggingView = null;

                                // The player is kept so that emptying both slots can chain the
                                // completion sound after this one.
                                mMediaPlayer = mActivity.playSound(mTopPiece.getSuccessSound(), false, null);
                                // Refills the top slot, or hides it; this may end the level.
                                showTopPiece(true);
                            }
                        } else if (mDraggingView == mBottomDragImageView) {
                            int currentCenterX = mScene.draggableBottomRect.centerX() + (int) mDraggingView.getTranslationX();
                            int currentCenterY = mScene.draggableBottomRect.centerY() + (int) mDraggingView.getTranslationY();

                            int targetX = mBottomPiece.rectInScene.centerX();
                            int targetY = mBottomPiece.rectInScene.centerY();

                            int deltaX = Math.abs(currentCenterX - targetX);
                            int deltaY = Math.abs(currentCenterY - targetY);

                            if (deltaX < GameConfig.MATCHING_THRESHOLD && deltaY < GameConfig.MATCHING_THRESHOLD) {
                                mBottomPiece.isMatched = true;
                                mScene.invalidate();

                                mDraggingView = null;

                                mMediaPlayer = mActivity.playSound(mBottomPiece.getSuccessSound(), false, null);
                                // Refills the bottom slot, or hides it; this may end the level.
                                showBottomPiece(true);
                            }
                        }
                    }

                    break;
                default:
                    break;
        }

        // Logs every event, including each move.
        Log.i(TAG, "Touch Event:"+event.getAction());

        // Returning true for every event, ACTION_DOWN included, keeps the root view receiving the
        // rest of the gesture.
        return true;
    }
}
