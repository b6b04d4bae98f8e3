/*
 * Stand-in for the Vungle SDK (an outside ad SDK): the activity an ad plays in (a web view). An app
 * or test drives what the user does; each step tells the event listener.
 */
package com.vungle.publisher;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class VungleAdActivity extends Activity {
    private Ad ad;
    private WebView webView;
    private boolean callToActionClicked;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ad = VunglePub.getInstance().adFactory.get();
        webView = new WebView(this);
        setContentView(webView);
    }

    /** The ad appears on screen. */
    public void showAd() {
        AdEventListener listener = VunglePub.getInstance().eventListener;
        if (listener != null) {
            listener.onAdStart();
        }
    }

    /** The user taps the call to action: the ad's link is followed as for a tapped link. */
    public void clickAd() {
        callToActionClicked = true;
        AdEventListener listener = VunglePub.getInstance().eventListener;
        if (listener != null) {
            listener.onAdClick();
        }
        String url = ad.getCallToActionUrl();
        if (url != null) {
            WebViewClient client = webView.getWebViewClient();
            if (client == null || !client.shouldOverrideUrlLoading(webView, url)) {
                webView.loadUrl(url);
            }
        }
    }

    public void completeVideo() {
        AdEventListener listener = VunglePub.getInstance().eventListener;
        if (listener != null) {
            listener.onVideoCompleted();
        }
    }

    /** The user closes the ad. */
    public void closeAd() {
        AdEventListener listener = VunglePub.getInstance().eventListener;
        if (listener != null) {
            listener.onAdEnd(callToActionClicked);
        }
        finish();
    }
}
