/*
 * Stand-in for the Adjust attribution SDK (an outside SDK): its static entry over the default
 * instance.
 */
package com.adjust.sdk;

import android.content.Context;

public final class Adjust {
    private static final AdjustInstance defaultInstance = new AdjustInstance();

    private Adjust() {
    }

    public static AdjustInstance getDefaultInstance() {
        return defaultInstance;
    }

    public static void onCreate(Context context, String appToken) {
        defaultInstance.onCreate(context, appToken);
    }

    /** The device's Adjust id, known once the server's attribution came; null before. */
    public static String getAdid() {
        ActivityHandler handler = defaultInstance.getActivityHandler();
        return handler == null ? null : handler.getAdid();
    }
}
