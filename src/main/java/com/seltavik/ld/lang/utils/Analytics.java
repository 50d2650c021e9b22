package com.seltavik.ld.lang.utils;

import android.content.Context;
import android.util.Log;

import java.util.Arrays;

/**
 * Usage tracking of the screens. There is no analytics service in this build: the screen a
 * tracker is bound to and every event logged are written to the log.
 */
public final class Analytics {

    private static final String TAG = "Analytics";
    /**
     * Shared by every screen, so events are labelled with whichever screen bound last.
     */
    private static String screenName = "";

    private Analytics() {
    }

    /**
     * Binds the tracker to the screen (or other component) given; the screens call it when they
     * start and stop.
     */
    public static void getInstance(Context context) {
        screenName = context.getClass().getSimpleName();
        Log.d(TAG, "screen: " + screenName);
    }

    /**
     * Logs an event (or a screen view) of the bound screen, with the values that go with it.
     */
    public static void logEvent(String event, String... values) {
        // Values are appended only when given. On screen X, logEvent("play", "a", "b") logs "X:
        // play [a, b]".
        Log.d(TAG, screenName + ": " + event + (values.length > 0 ? " " + Arrays.toString(values) : ""));
    }
}
