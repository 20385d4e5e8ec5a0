/*
 * Stand-in for Crashlytics, the crash-reporting service (not served here): an exception
 * reported to it is written to the log instead.
 */
package com.crashlytics.android;

import android.util.Log;

public class Crashlytics {

    public static void logException(Throwable throwable) {
        Log.e("Crashlytics", "Reported exception", throwable);
    }
}
