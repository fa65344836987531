package com.belritor.vibrator;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.media.AudioManager;
import android.os.Looper;
import android.os.Vibrator;
import android.widget.TextView;
import android.widget.Toast;

import com.android.billingclient.api.BillingClient;
import com.belritor.vibrator.ui.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Starts MainActivity as Robolectric's host does and ends it after each test. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    protected Application app;
    /**
     * Null until the first start, which is why endActivity checks it before it touches activity.
     */
    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;

    @Before
    public void allowVibration() {
        app = RuntimeEnvironment.getApplication();
        setRinger(AudioManager.RINGER_MODE_VIBRATE);
    }

    @After
    public void end() {
        endActivity();
        BillingClient.completePurchases(false);
    }

    private void endActivity() {
        // The isDestroyed check covers tests that already tore the activity down themselves
        // through the controller.
        if (controller != null && !activity.isDestroyed()) {
            controller.pause().stop().destroy();
        }
    }

    protected void start() {
        // Ends any earlier activity first, so a test can restart the app to check stored choices
        // without two live instances.
        endActivity();
        // Robolectric's setup runs create, start, postCreate, resume and visible, so the returned
        // activity is fully shown.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    protected void click(int viewId) {
        // performClick returns false when the view has no click listener, so the assertion fails
        // for a view that ignores taps; idle then runs whatever the click posted.
        assertTrue(activity.findViewById(viewId).performClick());
        idle();
    }

    protected String text(int viewId) {
        return ((TextView) activity.findViewById(viewId)).getText().toString();
    }

    protected void setRinger(int ringerMode) {
        ((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setRingerMode(ringerMode);
    }

    /** Whether the device's vibrator runs; the patterns start it on their timer's thread. */
    protected boolean vibratorRuns() {
        Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        // The result is read after the wait, so false means the vibrator did not turn on within
        // the five seconds.
        waitUntil(() -> shadowOf(vibrator).isVibrating());
        return shadowOf(vibrator).isVibrating();
    }

    protected static String latestToast() {
        Toast toast = ShadowToast.getLatestToast();
        // Null when no toast was shown; the cast needs the toast's view to be a TextView.
        return toast == null ? null : ((TextView) toast.getView()).getText().toString();
    }

    protected static List<String> logs(String tag) {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, for at most five seconds. */
    protected static void waitUntil(BooleanSupplier condition) {
        // Deadline from the wall clock; the condition is checked before each idle, so a condition
        // that already holds returns at once without idling.
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interrupt becomes a test failure rather than a silent early exit.
                throw new AssertionError(e);
            }
        }
    }
}
