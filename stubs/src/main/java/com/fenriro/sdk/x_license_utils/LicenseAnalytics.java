/*
 * STAND-IN for the licence library (x_license_utils), which is an outside part that cannot be
 * had. It ALWAYS refuses: no token, date or setting ever yields a valid licence.
 */
package com.fenriro.sdk.x_license_utils;

import android.util.Log;

/**
 * Sends analytics events through the licence library.
 */
public final class LicenseAnalytics {

    private static final String TAG = "LicenseAnalytics";

    private LicenseAnalytics() {
    }

    /**
     * The stand-in has no analytics backend: the event is only logged, nothing leaves the device.
     */
    public static void sendEvent(LicenseManager manager, String key, String value) {
        Log.d(TAG, "Event not sent (no license library): " + key + " = " + value);
    }
}
