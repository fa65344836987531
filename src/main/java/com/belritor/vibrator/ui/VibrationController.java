/*
 * Plays repeating vibration patterns on a timer thread; Prefs supplies the mode that picks the
 * pattern and the speed that times it. start checks the ringer state, creates the Vibrator and a
 * named Timer, marks the controller active and hands off to one pattern method. That method
 * schedules a fixed-rate task that calls vibrateFor and sleeps between pulses. vibrateFor compares
 * the thread name with the latest timer number, so tasks left on an earlier timer stay silent.
 * stop cancels both objects and clears the shared static state.
 */
package com.belritor.vibrator.ui;

import android.content.Context;
import android.media.AudioManager;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.provider.Settings;

import com.belritor.vibrator.R;
import com.belritor.vibrator.app.Prefs;

import java.util.Timer;
import java.util.TimerTask;

public class VibrationController {
    /**
     * Set by start and cleared by stop. The pattern methods read the speed from Prefs through it,
     * so they must run after start assigns it.
     */
    private static MainActivity activity;

    /**
     * The Vibrator and Timer for the current run are created in start, then cancelled and nulled
     * in stop.
     */
    private static Vibrator vibrator;
    private static Timer timer;
    /**
     * Prefix of each timer thread's name. vibrateFor appends timerCount to it to recognise the
     * newest timer.
     */
    private static final String TIMER_NAME = "VibrationController-";
    // Counts the timers started; each names its thread after this count.
    private static volatile int timerCount;

    /**
     * True from a successful start until stop. stop does nothing while it is false.
     */
    private static boolean active;

    public static boolean isActive() {
        return active;
    }

    /**
     * Silent mode gives false and vibrate mode gives true. In normal mode a zero ring volume gives
     * false; otherwise the vibrate_when_ringing system setting, then the legacy setting, decides.
     * Any exception while reading these gives true, so vibration is still attempted.
     */
    private static boolean isVibrationAllowed(MainActivity activity) {
        try {
            Context context = activity.getApplicationContext();
            AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

            if(audioManager.getRingerMode() == AudioManager.RINGER_MODE_SILENT) return false;
            if(audioManager.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE) return true;

            if(audioManager.getStreamVolume(AudioManager.STREAM_RING) == 0) return false;

            // The legacy per-ringer vibrate setting is consulted only up to API 22. On later
            // versions this is always false.
            boolean legacyVibrateOn = (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) &&
                    (audioManager.getVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER) == AudioManager.VIBRATE_SETTING_ON ||
                    audioManager.getVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER) == AudioManager.VIBRATE_SETTING_ONLY_SILENT);

            // The system "vibrate_when_ringing" setting allows vibration regardless of the legacy
            // setting.
            if(Settings.System.getInt(activity.getContentResolver(), "vibrate_when_ringing", 0) == 1) return true;
            return legacyVibrateOn;
        }
        catch(Exception e) {
            return true;
        }
    }

    /**
     * Starts one vibration of duration ms and returns without waiting, which is why every pattern
     * sleeps through each pulse itself. API 26 and later use a one-shot VibrationEffect at default
     * amplitude; older versions use the long overload.
     */
    @SuppressWarnings("deprecation")
    private static void vibrateFor(final long duration) {
        // A cycle still running on the thread of an earlier timer makes no vibration.
        if(!Thread.currentThread().getName().equals(TIMER_NAME + timerCount)) return;
        // A cycle still sleeping when stop runs keeps its matching thread name and reaches here
        // with vibrator null. The resulting exception is swallowed like any other vibrate failure.
        try {
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                vibrator.vibrate(VibrationEffect.createOneShot(duration, VibrationEffect.DEFAULT_AMPLITUDE));
            }
            else {
                vibrator.vibrate(duration);
            }
        }
        catch(Exception ignored) {}
    }

    /**
     * Mode 1: a 10 s vibration restarted every 10 s, so the pulses run back to back.
     */
    private static void startPeriodicPulse() {
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                vibrateFor(10000);
            }
        }, 0, 10000);
    }

    /**
     * Mode 10: short, long, short, long, short, short, long. Each step vibrates, then sleeps for
     * its own length plus a durShort gap. The sleeps add to 11 durShort + 3 durLong, exactly the
     * period: 11*220 + 3*660 = 4400 ms at speed 0.
     */
    private static void startDoubleBeatPattern() {
        int speed = Prefs.getVibeSpeed(activity);

        // Higher speed shortens both lengths linearly; speed 3 gives durShort 160 and durLong 480.
        final long durShort = 220 - speed * 20;
        final long durLong = 660 - speed * 60;

        // Because the period equals the task's total sleep time, each fixed-rate run starts as the
        // previous one ends. A shorter period would make runs queue on the single timer thread.
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                vibrateFor(durShort);
                try { Thread.sleep(durShort + durShort); }
                catch(Exception ignored) {}

                vibrateFor(durLong);
                try { Thread.sleep(durLong + durShort); }
                catch(Exception ignored) {}

                vibrateFor(durShort);
                try { Thread.sleep(durShort + durShort); }
                catch(Exception ignored) {}

                vibrateFor(durLong);
                try { Thread.sleep(durLong + durShort); }
                catch(Exception ignored) {}

                vibrateFor(durShort);
                try { Thread.sleep(durShort + durShort); }
                catch(Exception ignored) {}

                vibrateFor(durShort);
                try { Thread.sleep(durShort + durShort); }
                catch(Exception ignored) {}

                vibrateFor(durLong);
                try { Thread.sleep(durLong + durShort); }
                catch(Exception ignored) {}
            }
        }, 0, durShort * 4 + durShort * 7 + durLong * 3);
    }

    /**
     * Mode 2: one durShort pulse per period of 2 durShort, so on-time and off-time are equal.
     * Speed 0 gives 530 ms on and 530 ms off.
     */
    private static void startSteadyPulse() {
        int speed = Prefs.getVibeSpeed(activity);

        final long durShort = 530 - speed * 50;

        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                vibrateFor(durShort);
            }
        }, 0, durShort + durShort);
    }

    /**
     * Mode 3: a short then a long pulse, each followed by pause. The period is durShort + durLong
     * + 2 pause, which is 280 + 570 + 600 = 1450 ms at speed 0.
     */
    private static void startShortLongPattern() {
        int speed = Prefs.getVibeSpeed(activity);

        final long durShort = 280 - speed * 25;
        final long durLong = 570 - speed * 50;

        final long pause = 300 - speed * 15;

        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                vibrateFor(durShort);
                try { Thread.sleep(durShort + pause); }
                catch(Exception ignored) {}

                vibrateFor(durLong);
                try { Thread.sleep(durLong + pause); }
                catch(Exception ignored) {}
            }
        }, 0, durShort + pause + durLong + pause);
    }

    /**
     * Mode 4: short, short, long, each followed by pause. The sleeps sum to 2 durShort + durLong +
     * 3 pause, which is 460 + 500 + 1800 = 2760 ms at speed 0.
     */
    private static void startMixedPattern() {
        int speed = Prefs.getVibeSpeed(activity);

        final long durShort = 230 - speed * 20;
        final long durLong = 500 - speed * 45;
        final long pause = 600 - speed * 50;

        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                vibrateFor(durShort);
                try { Thread.sleep(durShort + pause); }
                catch(Exception ignored) {}

                vibrateFor(durShort);
                try { Thread.sleep(durShort + pause); }
                catch(Exception ignored) {}

                vibrateFor(durLong);
                try { Thread.sleep(durLong + pause); }
                catch(Exception ignored) {}
            }
        }, 0, durShort * 2 + pause * 3 + durLong);
    }

    /**
     * Mode 5: short, short, long, long, each followed by a durShort gap. That gives 6 durShort + 2
     * durLong, 2200 ms at speed 0.
     */
    private static void startFourPulsePattern() {
        int speed = Prefs.getVibeSpeed(activity);

        final long durShort = 220 - speed * 20;
        final long durLong = 440 - speed * 40;

        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                vibrateFor(durShort);
                try { Thread.sleep(durShort + durShort); }
                catch(Exception ignored) {}

                vibrateFor(durShort);
                try { Thread.sleep(durShort + durShort); }
                catch(Exception ignored) {}

                vibrateFor(durLong);
                try { Thread.sleep(durLong + durShort); }
                catch(Exception ignored) {}

                vibrateFor(durLong);
                try { Thread.sleep(durLong + durShort); }
                catch(Exception ignored) {}
            }
        }, 0, durShort * 2 + durShort * 4 + durLong * 2);
    }


    /**
     * Mode 6: short, short, short, long, short, short, long. The 5 + 7 durShort terms in the
     * period are the five short pulses plus seven durShort gaps, giving 12 durShort + 2 durLong =
     * 3960 ms at speed 0.
     */
    private static void startSevenPulsePattern() {
        int speed = Prefs.getVibeSpeed(activity);

        final long durShort = 220 - speed * 20;
        final long durLong = 660 - speed * 60;

        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                vibrateFor(durShort);
                try { Thread.sleep(durShort + durShort); }
                catch(Exception ignored) {}

                vibrateFor(durShort);
                try { Thread.sleep(durShort + durShort); }
                catch(Exception ignored) {}

                vibrateFor(durShort);
                try { Thread.sleep(durShort + durShort); }
                catch(Exception ignored) {}

                vibrateFor(durLong);
                try { Thread.sleep(durLong + durShort); }
                catch(Exception ignored) {}

                vibrateFor(durShort);
                try { Thread.sleep(durShort + durShort); }
                catch(Exception ignored) {}

                vibrateFor(durShort);
                try { Thread.sleep(durShort + durShort); }
                catch(Exception ignored) {}

                vibrateFor(durLong);
                try { Thread.sleep(durLong + durShort); }
                catch(Exception ignored) {}
            }
        }, 0, durShort * 5 + durShort * 7 + durLong * 2);
    }

    /**
     * Mode 7: three short then four long pulses. That is 3 short pulses, 7 durShort gaps and 4
     * long pulses: 10*220 + 4*660 = 4840 ms at speed 0.
     */
    private static void startThreeShortFourLongPattern() {
        int speed = Prefs.getVibeSpeed(activity);

        final long durShort = 220 - speed * 20;
        final long durLong = 660 - speed * 60;

        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                vibrateFor(durShort);
                try { Thread.sleep(durShort + durShort); }
                catch(Exception ignored) {}

                vibrateFor(durShort);
                try { Thread.sleep(durShort + durShort); }
                catch(Exception ignored) {}

                vibrateFor(durShort);
                try { Thread.sleep(durShort + durShort); }
                catch(Exception ignored) {}

                vibrateFor(durLong);
                try { Thread.sleep(durLong + durShort); }
                catch(Exception ignored) {}

                vibrateFor(durLong);
                try { Thread.sleep(durLong + durShort); }
                catch(Exception ignored) {}

                vibrateFor(durLong);
                try { Thread.sleep(durLong + durShort); }
                catch(Exception ignored) {}

                vibrateFor(durLong);
                try { Thread.sleep(durLong + durShort); }
                catch(Exception ignored) {}
            }
        }, 0, durShort * 3 + durShort * 7 + durLong * 4);
    }

    /**
     * Mode 8: six short pulses then one long, each followed by a durShort gap. The total is 13
     * durShort + durLong, 3520 ms at speed 0.
     */
    private static void startSixShortOneLongPattern() {
        int speed = Prefs.getVibeSpeed(activity);

        final long durShort = 220 - speed * 20;
        final long durLong = 660 - speed * 60;

        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                vibrateFor(durShort);
                try { Thread.sleep(durShort + durShort); }
                catch(Exception ignored) {}

                vibrateFor(durShort);
                try { Thread.sleep(durShort + durShort); }
                catch(Exception ignored) {}

                vibrateFor(durShort);
                try { Thread.sleep(durShort + durShort); }
                catch(Exception ignored) {}

                vibrateFor(durShort);
                try { Thread.sleep(durShort + durShort); }
                catch(Exception ignored) {}

                vibrateFor(durShort);
                try { Thread.sleep(durShort + durShort); }
                catch(Exception ignored) {}

                vibrateFor(durShort);
                try { Thread.sleep(durShort + durShort); }
                catch(Exception ignored) {}

                vibrateFor(durLong);
                try { Thread.sleep(durLong + durShort); }
                catch(Exception ignored) {}
            }
        }, 0, durShort * 6 + durShort * 7 + durLong * 1);
    }

    /**
     * Mode 9: four short then two long pulses. The period counts 4 short pulses, 6 durShort gaps
     * and 2 long pulses: 10 durShort + 2 durLong, 3520 ms at speed 0.
     */
    private static void startFourShortTwoLongPattern() {
        int speed = Prefs.getVibeSpeed(activity);

        final long durShort = 220 - speed * 20;
        final long durLong = 660 - speed * 60;

        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                vibrateFor(durShort);
                try { Thread.sleep(durShort + durShort); }
                catch(Exception ignored) {}

                vibrateFor(durShort);
                try { Thread.sleep(durShort + durShort); }
                catch(Exception ignored) {}

                vibrateFor(durShort);
                try { Thread.sleep(durShort + durShort); }
                catch(Exception ignored) {}

                vibrateFor(durShort);
                try { Thread.sleep(durShort + durShort); }
                catch(Exception ignored) {}

                vibrateFor(durLong);
                try { Thread.sleep(durLong + durShort); }
                catch(Exception ignored) {}

                vibrateFor(durLong);
                try { Thread.sleep(durLong + durShort); }
                catch(Exception ignored) {}
            }
        }, 0, durShort * 4 + durShort * 6 + durLong * 2);
    }

    /**
     * When the ringer state forbids vibration, start shows the warning toast and returns before
     * touching any state, so a run already going keeps playing.
     */
    public static void start(final MainActivity activity) {
        if(!isVibrationAllowed(activity)) {
            ToastHelper.showToastRes(activity, R.string.msg_warning, ToastHelper.ToastType.TOAST_ERROR);
            return;
        }

        VibrationController.activity = activity;

        vibrator = (Vibrator)activity.getSystemService(Context.VIBRATOR_SERVICE);
        // ++timerCount runs before the name is built, so the first start names its thread with
        // count 1. Any earlier timer is left running but silenced by the check in vibrateFor.
        timer = new Timer(TIMER_NAME + ++timerCount);

        // active is set before the switch, so a mode outside 1 to 10 leaves the controller active
        // with a timer that has no task. stop still cancels that timer.
        active = true;

        // vibration mode number as stored in the preferences
        switch(Prefs.getVibeMode(VibrationController.activity)) {
            case 1:
                startPeriodicPulse();
                break;

            case 3:
                startShortLongPattern();
                break;

            case 2:
                startSteadyPulse();
                break;

            case 4:
                startMixedPattern();
                break;

            case 5:
                startFourPulsePattern();
                break;

            case 6:
                startSevenPulsePattern();
                break;

            case 7:
                startThreeShortFourLongPattern();
                break;

            case 8:
                startSixShortOneLongPattern();
                break;

            case 9:
                startFourShortTwoLongPattern();
                break;

            case 10:
                startDoubleBeatPattern();
                break;
        }
    }

    /**
     * Cancels the timer so no new cycle is scheduled, then cancels the vibration in progress. A
     * task already mid-cycle is not interrupted; its later vibrateFor calls fail silently on the
     * null vibrator. A second stop returns at the active check.
     */
    public static void stop(MainActivity activity) {
        if(!active) return;

        timer.cancel();
        vibrator.cancel();

        timer = null;
        vibrator = null;
        VibrationController.activity = null;

        active = false;
    }
}
