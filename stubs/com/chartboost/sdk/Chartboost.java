/*
 * Stand-in for the Chartboost SDK (an outside ad SDK): the SDK's static entry. startWithAppId starts
 * a session; showInterstitial, showMoreApps and showRewardedVideo open CBImpressionActivity, whose
 * user actions (shown, clicked, video completed, closed) are reported here to the delegate.
 * No network: an impression has no content of its own.
 */
package com.chartboost.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.chartboost.sdk.Model.CBError;

/**
 * Static session state ties the calls together: startWithAppId must come first, else a show
 * reports SESSION_NOT_STARTED to the delegate; only one impression may be visible at a time, so a
 * second show fails with IMPRESSION_ALREADY_VISIBLE until impressionClosed clears the flag. The
 * delegate may veto a show through its shouldDisplay methods, and each user action from
 * CBImpressionActivity is routed back here by type, with any type other than interstitial or
 * more-apps handled as rewarded video.
 */
public final class Chartboost {
    private static final String SDK_VERSION = "1.0";

    static final String INTERSTITIAL = "interstitial";
    static final String MORE_APPS = "moreApps";
    static final String REWARDED_VIDEO = "rewardedVideo";

    // The running session.
    private static Chartboost sharedChartboost;
    private static ChartboostDelegate delegate;
    private static boolean impressionVisible;

    private final Context context;
    private final String appId;
    private final String appSignature;

    /** The mediation layer a publisher may name when it shows Chartboost ads through another SDK. */
    public static final class CBMediation {
        private CBMediation() {
        }
    }

    private Chartboost(Context context, String appId, String appSignature) {
        this.context = context;
        this.appId = appId;
        this.appSignature = appSignature;
    }

    public static void startWithAppId(Activity activity, String appId, String appSignature) {
        sharedChartboost = new Chartboost(activity.getApplicationContext(), appId, appSignature);
        if (delegate != null) {
            delegate.didInitialize();
        }
    }

    public static ChartboostDelegate getDelegate() {
        return delegate;
    }

    public static void setDelegate(ChartboostDelegate chartboostDelegate) {
        delegate = chartboostDelegate;
    }

    public static String getSDKVersion() {
        return SDK_VERSION;
    }

    public static void showInterstitial(String location) {
        show(INTERSTITIAL, location);
    }

    public static void showMoreApps(String location) {
        show(MORE_APPS, location);
    }

    public static void showRewardedVideo(String location) {
        show(REWARDED_VIDEO, location);
    }

    private static void show(String type, String location) {
        ChartboostDelegate d = delegate;
        if (sharedChartboost == null || impressionVisible) {
            CBError.CBImpressionError error = sharedChartboost == null
                    ? CBError.CBImpressionError.SESSION_NOT_STARTED : CBError.CBImpressionError.IMPRESSION_ALREADY_VISIBLE;
            if (d != null) {
                if (INTERSTITIAL.equals(type)) {
                    d.didFailToLoadInterstitial(location, error);
                } else if (MORE_APPS.equals(type)) {
                    d.didFailToLoadMoreApps(location, error);
                } else {
                    d.didFailToLoadRewardedVideo(location, error);
                }
            }
            return;
        }
        if (d != null) {
            boolean allowed = INTERSTITIAL.equals(type) ? d.shouldDisplayInterstitial(location)
                    : MORE_APPS.equals(type) ? d.shouldDisplayMoreApps(location) : d.shouldDisplayRewardedVideo(location);
            if (!allowed) {
                return;
            }
        }
        impressionVisible = true;
        Intent intent = new Intent(sharedChartboost.context, CBImpressionActivity.class)
                .putExtra(CBImpressionActivity.EXTRA_TYPE, type)
                .putExtra(CBImpressionActivity.EXTRA_LOCATION, location)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        sharedChartboost.context.startActivity(intent);
    }

    static void impressionDisplayed(String type, String location) {
        ChartboostDelegate d = delegate;
        if (d == null) {
            return;
        }
        if (INTERSTITIAL.equals(type)) {
            d.didDisplayInterstitial(location);
        } else if (MORE_APPS.equals(type)) {
            d.didDisplayMoreApps(location);
        } else {
            d.willDisplayVideo(location);
            d.didDisplayRewardedVideo(location);
        }
    }

    static void impressionClicked(String type, String location) {
        ChartboostDelegate d = delegate;
        if (d == null) {
            return;
        }
        if (INTERSTITIAL.equals(type)) {
            d.didClickInterstitial(location);
        } else if (MORE_APPS.equals(type)) {
            d.didClickMoreApps(location);
        } else {
            d.didClickRewardedVideo(location);
        }
    }

    static void videoCompleted(String location, int reward) {
        if (delegate != null) {
            delegate.didCompleteRewardedVideo(location, reward);
        }
    }

    static void impressionClosed(String type, String location) {
        impressionVisible = false;
        ChartboostDelegate d = delegate;
        if (d == null) {
            return;
        }
        if (INTERSTITIAL.equals(type)) {
            d.didCloseInterstitial(location);
            d.didDismissInterstitial(location);
        } else if (MORE_APPS.equals(type)) {
            d.didCloseMoreApps(location);
            d.didDismissMoreApps(location);
        } else {
            d.didCloseRewardedVideo(location);
            d.didDismissRewardedVideo(location);
        }
    }
}
