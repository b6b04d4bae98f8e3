/*
 * Stand-in for the AppLovin SDK (an outside ad SDK): drives one AppLovinAdView: renders an ad into
 * its web view, reports displays, hides and clicks to the listeners set on it.
 */
package com.applovin.adview;

import com.applovin.impl.sdk.AppLovinAdImpl;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;

/**
 * Puts a web view in its ad view, holds the shown ad there, tells listeners of renders, clicks and
 * hides, and follows an AppLovinAdImpl's click URL.
 */
public class AdViewController {
    private final AdWebView webView;
    private AppLovinAdDisplayListener adDisplayListener;
    private AppLovinAdClickListener adClickListener;

    AdViewController(AppLovinAdView adView) {
        webView = new AdWebView(adView.getContext());
        adView.addView(webView);
    }

    public void setAdDisplayListener(AppLovinAdDisplayListener listener) {
        adDisplayListener = listener;
    }

    void setAdClickListener(AppLovinAdClickListener listener) {
        adClickListener = listener;
    }

    void renderAd(AppLovinAd ad) {
        webView.setAd(ad);
        if (adDisplayListener != null) {
            adDisplayListener.adDisplayed(ad);
        }
    }

    void clickAd() {
        AppLovinAd ad = webView.getAd();
        if (ad == null) {
            return;
        }
        if (adClickListener != null) {
            adClickListener.adClicked(ad);
        }
        followClickUrl(ad);
    }

    void followClickUrl(AppLovinAd ad) {
        if (ad instanceof AppLovinAdImpl && ((AppLovinAdImpl) ad).getClickDestinationUrl() != null) {
            webView.followLink(((AppLovinAdImpl) ad).getClickDestinationUrl());
        }
    }

    void hideAd() {
        AppLovinAd ad = webView.getAd();
        if (ad == null) {
            return;
        }
        webView.setAd(null);
        if (adDisplayListener != null) {
            adDisplayListener.adHidden(ad);
        }
    }
}
