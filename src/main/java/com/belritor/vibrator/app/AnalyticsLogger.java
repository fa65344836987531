/*
 * Sends a Firebase Analytics event with the given name and an empty parameter bundle, fetching the
 * analytics instance for the context on every call.
 */
package com.belritor.vibrator.app;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

public class AnalyticsLogger {

    public static void logEvent(Context context, String name) {
        FirebaseAnalytics
                .getInstance(context)
                .logEvent(name, new Bundle());
    }

}
