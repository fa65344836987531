/*
 * Persists the app's settings and flags as ints in one private SharedPreferences file, and every
 * typed accessor reads and writes through getInt and putInt. Booleans are stored as 1 or 0 and
 * read back as true only for exactly 1. Consent states are stored as -1, 0 or 1 for unknown,
 * non-personalized and personalized. The consent setters also push the new state into the AdMob or
 * Firebase SDK before saving it.
 */
package com.belritor.vibrator.app;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.firebase.analytics.FirebaseAnalytics;

public class Prefs {

    public static boolean isRated(Context context) {
        int intValue = getInt(context, "app_rated", 0);

        // A missing key gives the default 0, so a fresh install counts as not rated.
        return (intValue == 1);
    }

    public static ConsentStatus getAdmobConsent(Context context) {
        ConsentStatus status = ConsentStatus.UNKNOWN;

        int intValue = getInt(context, "consent_admob", -1);
        // Only 0 and 1 map to a known status; the default -1 for a missing key, or any other
        // stored number, falls through and leaves UNKNOWN.
        switch (intValue) {
            case 0:
                status = ConsentStatus.NON_PERSONALIZED;
                break;
            case 1:
                status = ConsentStatus.PERSONALIZED;
                break;
        }

        return status;
    }

    public static ConsentStatus getFirebaseConsent(Context context) {
        ConsentStatus status = ConsentStatus.UNKNOWN;

        int intValue = getInt(context, "consent_firebase", -1);
        switch (intValue) {
            case 0:
                status = ConsentStatus.NON_PERSONALIZED;
                break;
            case 1:
                status = ConsentStatus.PERSONALIZED;
                break;
        }

        return status;
    }

    public static boolean isPurchased(Context context) {
        int intValue = getInt(context, "iab_sku", 0);

        // Uses the same 1/0 convention as the rated flag; this value decides whether
        // InterstitialAds runs and whether MainActivity shows its no-ads button.
        return (intValue == 1);
    }

    public static int getInt(Context context, String name, int defValue) {
        SharedPreferences prefs = context.getSharedPreferences("powerups_viberator_prefs", Context.MODE_PRIVATE);

        // Uses the same file name as putInt; the two must match or saved values would never be
        // read back.
        return prefs.getInt(name, defValue);
    }

    public static int getVibeMode(Context context) {
        // Mode defaults to 1 and speed to 7 when never set; the buttons in MainActivity keep saved
        // values between 1 and 10.
        return getInt(context, "vibe_mode", 1);
    }

    public static int getVibeSpeed(Context context) {
        return getInt(context, "vibe_speed", 7);
    }

    public static void putInt(Context context, String name, int value) {
        SharedPreferences.Editor editor = context.getSharedPreferences("powerups_viberator_prefs", Context.MODE_PRIVATE).edit();
        editor.putInt(name, value);
        // apply() updates the in-memory values at once and writes to disk in the background, so a
        // getInt right after this already sees the new value.
        editor.apply();
    }

    public static void setRated(Context context, boolean isRated) {
        putInt(context, "app_rated", isRated ? 1 : 0);
    }

    public static void setAdmobConsent(Context context, ConsentStatus status) {
        // update consent status in admob sdk
        ConsentInformation.getInstance(context)
                .setConsentStatus(status);

        int intValue = -1;
        // UNKNOWN has no case and is saved as -1, which getAdmobConsent turns back into UNKNOWN.
        switch (status) {
            case NON_PERSONALIZED:
                intValue = 0;
                break;
            case PERSONALIZED:
                intValue = 1;
                break;
        }
        putInt(context, "consent_admob", intValue);
    }

    public static void setFirebaseConsent(Context context, ConsentStatus status) {
        // update consent status in firebase sdk
        FirebaseAnalytics
                .getInstance(context)
                .setAnalyticsCollectionEnabled(status == ConsentStatus.PERSONALIZED);

        // Only PERSONALIZED enabled collection above; here NON_PERSONALIZED saves 0 and UNKNOWN
        // falls through to -1.
        int intValue = -1;
        switch (status) {
            case NON_PERSONALIZED:
                intValue = 0;
                break;
            case PERSONALIZED:
                intValue = 1;
                break;
        }
        putInt(context, "consent_firebase", intValue);
    }

    public static void setPurchased(Context context, boolean isPurchased) {
        putInt(context, "iab_sku", isPurchased ? 1 : 0);
    }

    public static void setVibeMode(Context context, int value) {
        putInt(context, "vibe_mode", value);
    }

    public static void setVibeSpeed(Context context, int value) {
        putInt(context, "vibe_speed", value);
    }

}
