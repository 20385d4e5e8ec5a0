/*
 * Stand-in for Fabric, the crash-reporting service's SDK (not served here): it only remembers
 * that the app initialized it; nothing is sent anywhere.
 */
package io.fabric.sdk.android;

import android.content.Context;

import com.crashlytics.android.Crashlytics;

public class Fabric {

    private static boolean initialized;

    public static boolean isInitialized() {
        return initialized;
    }

    /**
     * The kits are never started here, unlike Fabric.
     */
    public static void with(Context context, Crashlytics... kits) {
        initialized = true;
    }
}
