package com.dralatec.traceback;

import android.util.Log;

/**
 * The SDK's logging: debug lines only when {@link #logDebug} is set, errors always.
 */
public final class LogUtils {

    private static final String TAG = "Traceback";

    public static boolean logDebug = false;

    private LogUtils() {
    }

    public static void LogDebug(String tag, String message) {
        if (logDebug) {
            Log.d(tag, message);
        }
    }

    public static void LogError(String tag, String message) {
        Log.e(tag, message);
    }

    public static void LogError(String tag, String message, Throwable error) {
        Log.e(tag, message, error);
    }

    /**
     * Errors reported under the SDK's own tag.
     */
    public static void ExtLogError(String message) {
        Log.e(TAG, message);
    }
}
