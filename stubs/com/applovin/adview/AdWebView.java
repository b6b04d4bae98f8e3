/*
 * Stand-in for the AppLovin SDK (an outside ad SDK): the web view an ad is shown in. It holds the ad
 * it shows; a click on the ad follows its click-through URL the way a tap on a link does.
 */
package com.applovin.adview;

import android.content.Context;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.applovin.sdk.AppLovinAd;

public class AdWebView extends WebView {
    private AppLovinAd currentAd;

    public AdWebView(Context context) {
        super(context);
    }

    void setAd(AppLovinAd ad) {
        currentAd = ad;
    }

    AppLovinAd getAd() {
        return currentAd;
    }

    // As for a tapped link: the page's client may take the URL over, else the web view loads it.
    void followLink(String url) {
        WebViewClient client = getWebViewClient();
        if (client == null || !client.shouldOverrideUrlLoading(this, url)) {
            loadUrl(url);
        }
    }
}
