/*
 * Stand-in for the Adjust attribution SDK (an outside SDK): the running SDK session. It keeps the
 * latest attribution the server answered with (handed in by the app or test: no network).
 */
package com.adjust.sdk;

import android.content.Context;

public class ActivityHandler {
    private final Context context;
    private final String appToken;
    private AdjustAttribution attribution;

    ActivityHandler(Context context, String appToken) {
        this.context = context;
        this.appToken = appToken;
    }

    public synchronized void attributionReceived(AdjustAttribution attribution) {
        this.attribution = attribution;
    }

    synchronized String getAdid() {
        return attribution == null ? null : attribution.adid;
    }
}
