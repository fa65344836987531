/*
 * Stand-in for Firebase Analytics, which can't be reached here. One instance per process;
 * collection is on until the app turns it off; an event's name goes to android.util.Log (tag
 * FirebaseAnalytics) while collection is on, and is dropped while it is off.
 */
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public final class FirebaseAnalytics {
    private static FirebaseAnalytics instance;

    private volatile boolean collectionEnabled = true;

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    /**
     * Lasts only for this process; Firebase keeps it across app starts.
     */
    public void setAnalyticsCollectionEnabled(boolean enabled) {
        collectionEnabled = enabled;
    }

    public void logEvent(String name, Bundle params) {
        if (collectionEnabled) {
            Log.i("FirebaseAnalytics", name);
        }
    }
}
