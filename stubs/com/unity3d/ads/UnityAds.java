/*
 * Stand-in for the Unity Ads SDK (an outside ad SDK): the SDK's static entry. initialize sets up the
 * web app (its web view and configuration) as the current WebViewApp; show opens AdUnitActivity for
 * a placement, where an app or test drives the ad (start, click, finish) and the listener is told.
 * No network: the web app loads no page of its own.
 */
package com.unity3d.ads;

import android.app.Activity;
import android.content.Intent;

import com.unity3d.ads.adunit.AdUnitActivity;
import com.unity3d.ads.configuration.Configuration;
import com.unity3d.ads.properties.ClientProperties;
import com.unity3d.ads.webview.WebView;
import com.unity3d.ads.webview.WebViewApp;

public final class UnityAds {
    private static final String VERSION = "1.0";

    private static IUnityAdsListener listener;

    public enum FinishState {
        ERROR,
        SKIPPED,
        COMPLETED
    }

    public enum UnityAdsError {
        NOT_INITIALIZED,
        INVALID_ARGUMENT
    }

    public enum PlacementState {
        READY,
        NOT_AVAILABLE,
        WAITING,
        NO_FILL
    }

    private UnityAds() {
    }

    public static void initialize(Activity activity, String gameId, IUnityAdsListener unityAdsListener) {
        listener = unityAdsListener;
        if (gameId == null || gameId.isEmpty()) {
            if (listener != null) {
                listener.onUnityAdsError(UnityAdsError.INVALID_ARGUMENT, "empty game id");
            }
            return;
        }
        ClientProperties.setGameId(gameId);
        WebViewApp app = new WebViewApp(new Configuration());
        app.setWebView(new WebView(activity.getApplicationContext()));
        WebViewApp.setCurrentApp(app);
        app.setWebAppLoaded(true);
        app.setWebAppInitialized(true);
    }

    public static void show(Activity activity, String placementId) {
        WebViewApp app = WebViewApp.getCurrentApp();
        if (app == null || !app.isWebAppInitialized()) {
            if (listener != null) {
                listener.onUnityAdsError(UnityAdsError.NOT_INITIALIZED, placementId);
            }
            return;
        }
        activity.startActivity(new Intent(activity, AdUnitActivity.class).putExtra(AdUnitActivity.EXTRA_PLACEMENT_ID, placementId));
    }

    public static IUnityAdsListener getListener() {
        return listener;
    }

    public static void setListener(IUnityAdsListener unityAdsListener) {
        listener = unityAdsListener;
    }

    public static String getVersion() {
        return VERSION;
    }
}
