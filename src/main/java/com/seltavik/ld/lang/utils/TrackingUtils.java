package com.seltavik.ld.lang.utils;

import android.util.Log;

/**
 * Starts the usage tracking of the app session from the home screens. There is no tracking
 * service in this build: the start is logged.
 */
public final class TrackingUtils {

    /**
     * Static members only; not meant to be instantiated.
     */
    private TrackingUtils() {
    }

    public static void initialize() {
        // The log line is the whole effect of this call.
        Log.d("TrackingUtils", "session tracking started");
    }
}
