/*
 * Stand-in for the Adjust attribution SDK (an outside SDK): the SDK instance; onCreate starts its
 * session.
 */
package com.adjust.sdk;

import android.content.Context;

public class AdjustInstance {
    private ActivityHandler activityHandler;

    public synchronized void onCreate(Context context, String appToken) {
        if (activityHandler == null) {
            activityHandler = new ActivityHandler(context.getApplicationContext(), appToken);
        }
    }

    synchronized ActivityHandler getActivityHandler() {
        return activityHandler;
    }
}
