/*
 * Checks the consent flow. In a German locale the first start shows a GdprDialog whose single
 * answer sets both the analytics and the ad consent. Without a locale qualifier no dialog appears,
 * and unanswered consents read as PERSONALIZED. Whether analytics collects is probed by logging an
 * event and counting log lines tagged FirebaseAnalytics. Ad loads and showings are read from the
 * InterstitialAd tag. Views are found by fixed numeric ids, and each test starts from the empty
 * preferences that Robolectric gives every test.
 */
package com.belritor.vibrator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belritor.vibrator.app.AnalyticsLogger;
import com.belritor.vibrator.app.Prefs;
import com.google.ads.consent.ConsentStatus;

import app.gdpr.GdprDialog;
import app.gdpr.SettingsDialog;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Collections;

public class ConsentTest extends AppTestCase {

    /**
     * True only if the probe event reached the log; counting before and after ignores events that
     * were logged earlier.
     */
    private boolean analyticsCollects() {
        int before = logs("FirebaseAnalytics").size();
        AnalyticsLogger.logEvent(app, "PROBE");
        return logs("FirebaseAnalytics").size() > before;
    }

    private Dialog gdprDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof GdprDialog);
        assertTrue(dialog.isShowing());
        return dialog;
    }

    /**
     * The de-rDE qualifier puts the device in Germany, so the first start must ask for consent.
     */
    @Test
    @Config(qualifiers = "de-rDE")
    public void inTheEeaTheFirstStartAsksAndYesConsentsToAll() {
        start();
        Dialog dialog = gdprDialog();
        assertEquals(ConsentStatus.UNKNOWN, Prefs.getFirebaseConsent(app));
        // Before any answer the consent is UNKNOWN and analytics is off.
        assertFalse(analyticsCollects());

        // Back does not dismiss the dialog, so an answer is required.
        dialog.onBackPressed();
        assertTrue(dialog.isShowing());

        // View 4 is the yes answer; one tap sets both consents to PERSONALIZED and closes the
        // dialog.
        dialog.findViewById(4).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(ConsentStatus.PERSONALIZED, Prefs.getFirebaseConsent(app));
        assertEquals(ConsentStatus.PERSONALIZED, Prefs.getAdmobConsent(app));
        assertTrue(analyticsCollects());

        // Reset so the next check sees only dialogs from the second start; none means the stored
        // answer is not asked again.
        ShadowDialog.reset();
        start();
        assertNull(ShadowDialog.getLatestDialog());
        assertTrue(analyticsCollects());
    }

    @Test
    @Config(qualifiers = "de-rDE")
    public void noRefusesAllAndIsNotAskedAgain() {
        start();
        // View 5 is the no answer, which sets both consents to NON_PERSONALIZED.
        gdprDialog().findViewById(5).performClick();

        assertEquals(ConsentStatus.NON_PERSONALIZED, Prefs.getFirebaseConsent(app));
        assertEquals(ConsentStatus.NON_PERSONALIZED, Prefs.getAdmobConsent(app));
        assertFalse(analyticsCollects());

        ShadowDialog.reset();
        start();
        assertNull(ShadowDialog.getLatestDialog());
        assertFalse(analyticsCollects());
    }

    @Test
    @Config(qualifiers = "de-rDE")
    public void thePolicyOpensInAViewer() {
        start();
        // View 7 opens the policy as a VIEW intent for an outside viewer.
        gdprDialog().findViewById(7).performClick();

        Intent viewer = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        assertEquals("http://vendor.example/policy/gp_vibrator_policy.html", viewer.getDataString());
    }

    @Test
    public void outsideTheEeaUnansweredChoicesDefaultToPersonalized() {
        // Without a qualifier Robolectric's default locale applies, and the app shows no consent
        // dialog for it.
        start();

        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(ConsentStatus.PERSONALIZED, Prefs.getFirebaseConsent(app));
        assertEquals(ConsentStatus.PERSONALIZED, Prefs.getAdmobConsent(app));
        assertTrue(analyticsCollects());
    }

    @Test
    public void outsideTheEeaAStoredChoiceStaysAndAnalyticsFollowsIt() {
        // Only the analytics choice is stored before start, so the ad choice still defaults while
        // the stored one is kept.
        Prefs.setFirebaseConsent(app, ConsentStatus.NON_PERSONALIZED);
        start();

        assertEquals(ConsentStatus.NON_PERSONALIZED, Prefs.getFirebaseConsent(app));
        assertEquals(ConsentStatus.PERSONALIZED, Prefs.getAdmobConsent(app));
        assertFalse(analyticsCollects());
    }

    /**
     * Builds a row straight from the adapter and returns its title, its subtitle and the resource
     * id its check icon was created from, all as text, so rows compare as lists.
     */
    private String[] row(ListView list, int position) {
        android.view.View row = list.getAdapter().getView(position, null, list);
        return new String[] {
                ((TextView) row.findViewById(R.id.titleText)).getText().toString(),
                ((TextView) row.findViewById(R.id.subText)).getText().toString(),
                String.valueOf(shadowOf(((ImageView) row.findViewById(R.id.cbIcon)).getDrawable()).getCreatedFromResId())};
    }

    @Test
    public void theMenuListsTheChoicesAndATapTogglesOne() {
        start();
        // Set after start, so the menu opens with analytics on and ads off.
        Prefs.setAdmobConsent(app, ConsentStatus.NON_PERSONALIZED);

        // View 101 opens the SettingsDialog, whose list has id 2 and one row per consent.
        click(101);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof SettingsDialog);
        ListView list = dialog.findViewById(2);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals(Arrays.asList(app.getString(R.string.gdpr_settings_firebase),
                app.getString(R.string.gdpr_settings_firebase_sub), String.valueOf(R.mipmap.cb_checked)),
                Arrays.asList(row(list, 0)));
        assertEquals(Arrays.asList(app.getString(R.string.gdpr_settings_admob),
                app.getString(R.string.gdpr_settings_admob_sub), String.valueOf(R.mipmap.cb_unchecked)),
                Arrays.asList(row(list, 1)));

        // Tapping position 0 flips analytics from PERSONALIZED to NON_PERSONALIZED; a row rebuilt
        // afterwards shows the unchecked icon, and probing shows collection has stopped.
        list.performItemClick(null, 0, 0);
        assertEquals(ConsentStatus.NON_PERSONALIZED, Prefs.getFirebaseConsent(app));
        assertEquals(String.valueOf(R.mipmap.cb_unchecked), row(list, 0)[2]);
        assertFalse(analyticsCollects());

        // Position 1 flips ads from NON_PERSONALIZED back to PERSONALIZED.
        list.performItemClick(null, 1, 1);
        assertEquals(ConsentStatus.PERSONALIZED, Prefs.getAdmobConsent(app));
        assertEquals(String.valueOf(R.mipmap.cb_checked), row(list, 1)[2]);
    }

    @Test
    public void startingVibrationLoadsAnAdAndStoppingShowsIt() {
        start();

        // The first tap on power starts vibration and loads one personalised interstitial; the
        // second stops it and shows that ad, logged as the second line.
        click(114);
        assertEquals(Collections.singletonList("loaded ca-app-pub-0000000000000000/0000000000 personalised"),
                logs("InterstitialAd"));
        click(114);
        assertEquals("shown ca-app-pub-0000000000000000/0000000000", logs("InterstitialAd").get(1));
    }

    @Test
    public void adsAreNonPersonalisedWithoutAdmobConsent() {
        Prefs.setAdmobConsent(app, ConsentStatus.NON_PERSONALIZED);
        start();

        click(114);
        assertEquals(Collections.singletonList("loaded ca-app-pub-0000000000000000/0000000000 non-personalised"),
                logs("InterstitialAd"));
    }

    @Test
    public void noAdsOnceTheNoAdsPurchaseIsStored() {
        // With the purchase flag stored, neither tap loads or shows an ad.
        Prefs.setPurchased(app, true);
        start();

        click(114);
        click(114);
        assertEquals(Collections.emptyList(), logs("InterstitialAd"));
    }

    @Test
    public void thePowerButtonLogsItsEventsOnlyWhileAnalyticsCollects() {
        start();
        click(114);
        click(114);
        // Analytics is on by default, so both power events are logged.
        assertEquals(Arrays.asList("VIBE_ON", "VIBE_OFF"), logs("FirebaseAnalytics"));

        // Revoking consent while the activity runs stops later taps from adding events, with no
        // restart.
        Prefs.setFirebaseConsent(app, ConsentStatus.NON_PERSONALIZED);
        click(114);
        click(114);
        assertEquals(Arrays.asList("VIBE_ON", "VIBE_OFF"), logs("FirebaseAnalytics"));
    }
}
