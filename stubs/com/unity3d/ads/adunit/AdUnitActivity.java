/*
 * Stand-in for the Unity Ads SDK (an outside ad SDK): the activity an ad is shown in. It hosts the
 * web app's web view; an app or test drives what happens (the ad starts, the user clicks a link in
 * it, the ad finishes and closes) and the current listener is told.
 */
package com.unity3d.ads.adunit;

import android.app.Activity;
import android.os.Bundle;
import android.view.ViewGroup;

import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;
import com.unity3d.ads.mediation.IUnityAdsExtendedListener;
import com.unity3d.ads.webview.WebView;
import com.unity3d.ads.webview.WebViewApp;

public class AdUnitActivity extends Activity {
    public static final String EXTRA_PLACEMENT_ID = "com.unity3d.ads.adunit.placementId";

    private String placementId;
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        placementId = getIntent().getStringExtra(EXTRA_PLACEMENT_ID);
        webView = WebViewApp.getCurrentApp().getWebView();
        if (webView.getParent() instanceof ViewGroup) {
            ((ViewGroup) webView.getParent()).removeView(webView);
        }
        setContentView(webView);
    }

    /** The ad starts playing. */
    public void startAd() {
        IUnityAdsListener listener = UnityAds.getListener();
        if (listener != null) {
            listener.onUnityAdsStart(placementId);
        }
    }

    /** The user taps a link in the ad. */
    public void clickAd(String url) {
        IUnityAdsListener listener = UnityAds.getListener();
        if (listener instanceof IUnityAdsExtendedListener) {
            ((IUnityAdsExtendedListener) listener).onUnityAdsClick(placementId);
        }
        webView.followLink(url);
    }

    /** The ad ends (watched through, skipped or failed) and its activity closes. */
    public void finishAd(UnityAds.FinishState result) {
        IUnityAdsListener listener = UnityAds.getListener();
        if (listener != null) {
            listener.onUnityAdsFinish(placementId, result);
        }
        finish();
    }
}
