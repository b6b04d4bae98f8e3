/*
 * Stand-in for the Vungle SDK (an outside ad SDK): the SDK's entry. init starts it; playAd opens
 * VungleAdActivity for an ad, where an app or test drives the ad (shown, clicked, video completed,
 * closed) and the event listener is told. No network.
 */
package com.vungle.publisher;

import android.content.Context;
import android.content.Intent;

public class VunglePub extends VunglePubBase {
    public static final String VERSION = "1.0";

    private static final VunglePub instance = new VunglePub();

    public static VunglePub getInstance() {
        return instance;
    }

    public boolean init(Context context, String appId) {
        if (appId == null || appId.isEmpty()) {
            return false;
        }
        this.context = context.getApplicationContext();
        return true;
    }

    public void setEventListener(AdEventListener listener) {
        eventListener = listener;
    }

    public boolean playAd(Ad ad) {
        if (context == null) {
            return false;
        }
        adFactory.setAd(ad);
        context.startActivity(new Intent(context, VungleAdActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        return true;
    }
}
