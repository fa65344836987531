/*
 * Drives the main screen through numeric view ids. Speed uses 106 up and 110 down and is shown in
 * 109; mode uses 111 up and 113 down and is shown in 112. The power button is 114 with label 115,
 * and the no-ads button is 120. The tests check that both values stay within one to ten and are
 * stored in Prefs, and that power starts and stops VibrationController while swapping the image
 * and label colour. A silent ringer refuses to start and shows a toast. Back is ignored while
 * vibrating; otherwise it asks for a rating, and each answer's effect on the stored rated flag and
 * on finishing is checked.
 */
package com.belritor.vibrator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Vibrator;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.belritor.vibrator.app.Prefs;
import com.belritor.vibrator.ui.MainActivity;
import com.belritor.vibrator.ui.TitleBarView;
import com.belritor.vibrator.ui.VibrationController;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class MainActivityTest extends AppTestCase {

    /**
     * The resource id the power image was created from tells which of the two power drawables is
     * shown.
     */
    private int powerImage() {
        return shadowOf(((ImageView) activity.findViewById(114)).getDrawable()).getCreatedFromResId();
    }

    private int powerLabelColour() {
        return ((TextView) activity.findViewById(115)).getCurrentTextColor();
    }

    @Test
    public void startShowsTheMainScreen() {
        start();

        assertTrue(activity.findViewById(100) instanceof TitleBarView);
        assertTrue(activity.findViewById(101).hasOnClickListeners());
        assertNotNull(((ImageView) activity.findViewById(102)).getDrawable());
        // Defaults with empty preferences: speed 7, mode 1, power off.
        assertEquals("7", text(109));
        assertEquals("1", text(112));
        assertEquals(R.mipmap.power_off, powerImage());
        assertEquals(View.VISIBLE, activity.findViewById(120).getVisibility());
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
    }

    @Test
    public void speedButtonsChangeTheSpeedWithinOneToTen() {
        Prefs.setVibeSpeed(app, 10);
        start();

        // At the top limit of ten the up button leaves speed at ten.
        click(106);
        assertEquals("10", text(109));
        assertEquals(10, Prefs.getVibeSpeed(activity));

        click(110);
        assertEquals("9", text(109));
        assertEquals(9, Prefs.getVibeSpeed(activity));

        // The stored value is changed behind the screen, and the next tap works from it rather
        // than from the shown 9, so 1 stays 1 and up gives 2.
        Prefs.setVibeSpeed(app, 1);
        click(110);
        assertEquals(1, Prefs.getVibeSpeed(activity));
        click(106);
        assertEquals("2", text(109));
        assertEquals(2, Prefs.getVibeSpeed(activity));

        // Changing speed while running keeps the controller active and the vibrator running.
        click(114);
        click(106);
        assertTrue(VibrationController.isActive());
        assertTrue(vibratorRuns());
    }

    @Test
    public void modeButtonsChangeTheModeWithinOneToTen() {
        start();

        click(113);
        assertEquals("1", text(112));
        assertEquals(1, Prefs.getVibeMode(activity));

        click(111);
        assertEquals("2", text(112));
        assertEquals(2, Prefs.getVibeMode(activity));

        // Mode 10 stays at ten on up, then drops to 9 on down.
        Prefs.setVibeMode(app, 10);
        click(111);
        assertEquals(10, Prefs.getVibeMode(activity));
        click(113);
        assertEquals("9", text(112));
        assertEquals(9, Prefs.getVibeMode(activity));
    }

    @Test
    public void powerButtonStartsAndStopsVibration() {
        start();

        click(114);
        assertTrue(VibrationController.isActive());
        assertTrue(vibratorRuns());
        assertEquals(R.mipmap.power_on, powerImage());
        // accentColor and dimColor are the label colours for on and off, read from static fields
        // of the activity.
        assertEquals(MainActivity.accentColor, powerLabelColour());

        click(114);
        assertFalse(VibrationController.isActive());
        assertFalse(shadowOf(activity.getSystemService(Vibrator.class)).isVibrating());
        assertEquals(R.mipmap.power_off, powerImage());
        assertEquals(MainActivity.dimColor, powerLabelColour());
    }

    @Test
    public void silentRingerRefusesVibrationWithAWarning() {
        setRinger(AudioManager.RINGER_MODE_SILENT);
        start();

        click(114);

        assertFalse(VibrationController.isActive());
        assertEquals(activity.getString(R.string.msg_warning), latestToast());
        assertEquals(R.mipmap.power_off, powerImage());
        assertEquals(MainActivity.dimColor, powerLabelColour());
    }

    @Test
    public void backIsIgnoredWhileVibrating() {
        start();
        click(114);

        // Back while running neither finishes the activity nor asks for a rating.
        activity.onBackPressed();
        idle();

        assertFalse(activity.isFinishing());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    /**
     * Starts fresh and presses back; with no rating stored, the activity shows an AlertDialog
     * instead of finishing.
     */
    private AlertDialog backToRateDialog() {
        start();
        activity.onBackPressed();
        idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertFalse(activity.isFinishing());
        return dialog;
    }

    @Test
    public void rateOpensTheStoreAndIsNotAskedAgain() {
        // The positive button stores rated, opens the store page for this package and finishes;
        // after a restart, back finishes at once with no dialog.
        backToRateDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();

        assertTrue(Prefs.isRated(activity));
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.belritor.vibrator", store.getDataString());
        assertTrue(activity.isFinishing());

        // Reset so that a dialog from the second start would be seen.
        ShadowAlertDialog.reset();
        start();
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void laterOnlyFinishes() {
        // The neutral button finishes without storing rated or opening anything.
        backToRateDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        idle();

        assertFalse(Prefs.isRated(activity));
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void neverMarksRatedAndFinishes() {
        // The negative button stores rated, like the positive one, but opens no store.
        backToRateDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();

        assertTrue(Prefs.isRated(activity));
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void leavingTheScreenStopsVibration() {
        start();
        click(114);
        assertTrue(vibratorRuns());

        // The test destroys the activity itself, which must stop both the controller and the
        // vibrator; end() then skips the destroyed activity.
        controller.pause().stop().destroy();

        assertFalse(VibrationController.isActive());
        assertFalse(shadowOf(activity.getSystemService(Vibrator.class)).isVibrating());
    }
}
