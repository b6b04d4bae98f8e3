/*
 * Stand-in for the ironSource SDK (an outside ad SDK): the activity an ad is shown in (a web view).
 * An app or test drives what the user does; each step tells the listener.
 */
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class IronSourceAdActivity extends Activity {
    static final String EXTRA_PLACEMENT = "com.ironsource.mediationsdk.placement";
    static final String EXTRA_CLICK_URL = "com.ironsource.mediationsdk.clickUrl";

    private String placement;
    private String clickUrl;
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        placement = getIntent().getStringExtra(EXTRA_PLACEMENT);
        clickUrl = getIntent().getStringExtra(EXTRA_CLICK_URL);
        webView = new WebView(this);
        setContentView(webView);
    }

    /** The ad appears on screen. */
    public void showAd() {
        IronSourceAdListener listener = IronSource.getAdListener();
        if (listener != null) {
            listener.onAdOpened(placement);
        }
    }

    /** The user taps the ad: its link is followed as for a tapped link. */
    public void clickAd() {
        IronSourceAdListener listener = IronSource.getAdListener();
        if (listener != null) {
            listener.onAdClicked(placement);
        }
        if (clickUrl != null) {
            WebViewClient client = webView.getWebViewClient();
            if (client == null || !client.shouldOverrideUrlLoading(webView, clickUrl)) {
                webView.loadUrl(clickUrl);
            }
        }
    }

    public void completeVideo() {
        IronSourceAdListener listener = IronSource.getAdListener();
        if (listener != null) {
            listener.onVideoCompleted(placement);
        }
    }

    /** The user closes the ad. */
    public void closeAd() {
        IronSourceAdListener listener = IronSource.getAdListener();
        if (listener != null) {
            listener.onAdClosed(placement);
        }
        finish();
    }
}
