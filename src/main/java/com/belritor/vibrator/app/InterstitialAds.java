/*
 * Loads and shows one full-screen AdMob interstitial held in a static field, and does neither once
 * the ad-free purchase flag in Prefs is set. The ad object is created on the first load and reused
 * afterwards. showAd can only display something after loadAd has run and the ad has finished
 * loading; otherwise it does nothing. Ad personalization follows the AdMob consent stored in
 * Prefs.
 */
package com.belritor.vibrator.app;

import android.os.Bundle;

import com.google.ads.consent.ConsentStatus;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.belritor.vibrator.ui.MainActivity;

public class InterstitialAds {

    private static InterstitialAd interstitial;

    public static void loadAd(MainActivity mainActivity) {
        // load ad if not ad-free
        if (!Prefs.isPurchased(mainActivity)) {
            // initialize interstitial if necessary
            if (interstitial == null) {
                interstitial = new InterstitialAd(mainActivity);
                interstitial.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
            }

            // check GDPR consent
            if (Prefs.getAdmobConsent(mainActivity) != ConsentStatus.PERSONALIZED) {
                // Any stored consent other than PERSONALIZED, including UNKNOWN, sends the request
                // with the "npa" extra set to "1", which asks AdMob for non-personalized ads.
                Bundle extras = new Bundle();
                extras.putString("npa", "1");
                AdRequest adRequest = new AdRequest
                        .Builder()
                        .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                        .build();
                interstitial.loadAd(adRequest);
            } else {
                interstitial.loadAd(new AdRequest.Builder().build());
            }
        }
    }

    public static void showAd(MainActivity mainActivity) {
        // show ad if not ad-free
        if (!Prefs.isPurchased(mainActivity)) {
            // A null field means loadAd never created the ad, for example because the user was
            // ad-free at that time, so there is nothing to show.
            if (interstitial != null) {
                // show interstitial if ready
                if (interstitial.isLoaded()) {
                    interstitial.show();
                }
            }
        }
    }

}
