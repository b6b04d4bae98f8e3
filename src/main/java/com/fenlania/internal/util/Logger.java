/*
 * Thin static wrapper that sends debug, warning and error text to the Android log under one fixed
 * tag, so all of the SDK's output can be filtered together.
 */
package com.fenlania.internal.util;

import android.util.Log;

/**
 * The SDK's log, under one tag.
 */
public class Logger {
    private static final String TAG = "TapResearch";

    public static void debug(String message) {
        Log.d(TAG, message);
    }

    public static void warn(String message) {
        Log.w(TAG, message);
    }

    public static void error(String message) {
        Log.e(TAG, message);
    }
}
