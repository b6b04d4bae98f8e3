/*
 * Stand-in for the ironSource SDK (an outside ad SDK): its static entry. init starts it; showAd
 * opens IronSourceAdActivity for a placement, where an app or test drives the ad and the listener is
 * told. No network. (The first commit names no ironSource class: IronSourceIntegration.install, written
 * in its siblings' form, hands IronSourceAdActivity to the activity listener.)
 */
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.content.Intent;

public final class IronSource {
    private static String appKey;
    private static IronSourceAdListener listener;

    private IronSource() {
    }

    public static void init(Activity activity, String key) {
        appKey = key;
    }

    public static void setAdListener(IronSourceAdListener adListener) {
        listener = adListener;
    }

    static IronSourceAdListener getAdListener() {
        return listener;
    }

    /** Opens the ad of a placement; clickUrl is where the ad leads (what the ad server would send). */
    public static boolean showAd(Activity activity, String placement, String clickUrl) {
        if (appKey == null) {
            return false;
        }
        activity.startActivity(new Intent(activity, IronSourceAdActivity.class)
                .putExtra(IronSourceAdActivity.EXTRA_PLACEMENT, placement)
                .putExtra(IronSourceAdActivity.EXTRA_CLICK_URL, clickUrl));
        return true;
    }
}
