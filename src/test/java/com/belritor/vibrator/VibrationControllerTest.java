/*
 * Checks that VibrationController.start follows the device's ringer, and that each of the ten
 * modes turns the vibrator on at the top speed. starts() starts the controller and stops it at
 * once, reporting only whether it became active, so each case begins stopped.
 */
package com.belritor.vibrator;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.media.AudioManager;
import android.provider.Settings;

import com.belritor.vibrator.app.Prefs;
import com.belritor.vibrator.ui.VibrationController;

import org.junit.Test;

public class VibrationControllerTest extends AppTestCase {

    private boolean starts() {
        VibrationController.start(activity);
        boolean active = VibrationController.isActive();
        VibrationController.stop(activity);
        return active;
    }

    @Test
    public void theRingerDecidesWhetherVibrationMayStart() {
        start();
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);

        setRinger(AudioManager.RINGER_MODE_VIBRATE);
        assertTrue(starts());

        setRinger(AudioManager.RINGER_MODE_NORMAL);
        // In normal mode vibration starts only with a ring volume above zero and
        // vibrate_when_ringing set to 1; each of the next cases breaks one of these, and silent
        // mode refuses even with both set.
        audio.setStreamVolume(AudioManager.STREAM_RING, 5, 0);
        Settings.System.putInt(app.getContentResolver(), "vibrate_when_ringing", 1);
        assertTrue(starts());

        Settings.System.putInt(app.getContentResolver(), "vibrate_when_ringing", 0);
        assertFalse(starts());

        Settings.System.putInt(app.getContentResolver(), "vibrate_when_ringing", 1);
        audio.setStreamVolume(AudioManager.STREAM_RING, 0, 0);
        assertFalse(starts());

        audio.setStreamVolume(AudioManager.STREAM_RING, 5, 0);
        setRinger(AudioManager.RINGER_MODE_SILENT);
        assertFalse(starts());
    }

    @Test
    public void everyModeVibratesEvenAtTheHighestSpeed() {
        Prefs.setVibeSpeed(app, 10);
        start();
        // vibratorRuns gives each mode up to five seconds to turn the vibrator on before the next
        // mode starts.
        for (int mode = 1; mode <= 10; mode++) {
            Prefs.setVibeMode(app, mode);
            VibrationController.start(activity);
            assertTrue("mode " + mode, vibratorRuns());
            VibrationController.stop(activity);
        }
    }
}
