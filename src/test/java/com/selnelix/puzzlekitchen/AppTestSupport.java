package com.selnelix.puzzlekitchen;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.selnelix.inApp.inapp.IabHelper;
import com.selnelix.puzzlekitchen.activity.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.robolectric.Shadows.shadowOf;

/** Starts the app as its launcher does. */
public abstract class AppTestSupport {
    /**
     * How long each sound lasts. Robolectric's media player schedules a looping sound twice on
     * every loop, so short music would flood the looper within seconds.
     */
    protected static final int SOUND_MS = 4000;

    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;

    @Before
    public void giveSoundsMediaInfo() {
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource dataSource) {
                return new ShadowMediaPlayer.MediaInfo(SOUND_MS, 0);
            }
        });
    }

    @After
    public void tearDown() {
        ReflectionHelpers.setStaticField(IabHelper.class, "sPurchasesSucceed", false);
        ((Set<?>) ReflectionHelpers.getStaticField(IabHelper.class, "sOwnedSkus")).clear();
        ImageLoader.getInstance().destroy();
    }

    protected MainActivity start() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.selnelix.puzzlekitchen");
        controller = Robolectric.buildActivity(MainActivity.class, launch).setup();
        activity = controller.get();
        idle();
        return activity;
    }

    /** Stops the running activity and starts the app again, as the user would. */
    protected MainActivity restart() {
        controller.pause().stop().destroy();
        return start();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void advance(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Buys the full version as a parent does: unlock text, Yes, parental gate. */
    protected void buyThroughTheUnlockText() {
        ReflectionHelpers.setStaticField(IabHelper.class, "sPurchasesSucceed", true);
        activity.getSupportFragmentManager().findFragmentById(R.id.fragment).getView()
                .findViewById(R.id.idUnlocks).performClick();
        idle();
        ((android.support.v7.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog())
                .getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        answerParentalGate(true);
    }

    /** Answers the parental gate on screen, rightly or wrongly, and presses OK. */
    protected static void answerParentalGate(boolean right) {
        android.app.AlertDialog gate = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        TextView question = (TextView) gate.findViewById(R.id.parental_question);
        Matcher m = Pattern.compile("(\\d+) \\+ (\\d+)").matcher(question.getText());
        m.find();
        int sum = Integer.parseInt(m.group(1)) + Integer.parseInt(m.group(2));
        ((EditText) gate.findViewById(R.id.parental_answer)).setText(String.valueOf(right ? sum : sum + 1));
        gate.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Runs the main looper until the condition holds, with real time for background work. */
    protected static boolean waitFor(java.util.concurrent.Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 200; i++) {
            idle();
            if (condition.call())
                return true;
            Thread.sleep(25);
        }
        return false;
    }
}
