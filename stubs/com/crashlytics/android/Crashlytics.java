/*
 * Stand-in for Crashlytics (com.crashlytics.android), a crash reporting service that no package
 * registry serves. A plain stand-in: log lines go to the Android log instead of crash reports.
 */
package com.crashlytics.android;

import android.util.Log;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {

    public Crashlytics() {
    }

    public static void log(String message) {
        Log.i("Crashlytics", message);
    }
}
