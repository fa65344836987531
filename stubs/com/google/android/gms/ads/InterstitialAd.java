/*
 * Stand-in for the Google Mobile Ads InterstitialAd, which can't be reached here. Loading marks it
 * loaded and logs its ad unit and whether the request asked for non-personalised ads; showing shows
 * nothing, logs that it showed and clears loaded. The log tag is InterstitialAd.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public final class InterstitialAd {
    private static final String TAG = "InterstitialAd";

    private String adUnitId;
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void loadAd(AdRequest request) {
        loaded = true;
        Log.i(TAG, "loaded " + adUnitId + (request.isNonPersonalized() ? " non-personalised" : " personalised"));
    }

    public boolean isLoaded() {
        return loaded;
    }

    /**
     * Logs as shown even when not loaded, where the SDK shows nothing.
     */
    public void show() {
        Log.i(TAG, "shown " + adUnitId);
        loaded = false;
    }
}
