/*
 * Stand-in for the AppLovin SDK (an outside ad SDK): the ad view (banner, leader, MREC, or the body
 * of an interstitial). Its web view is its direct child. An app or test renders an ad into it,
 * clicks it and hides it; the listeners set on it are told.
 */
package com.applovin.adview;

import android.content.Context;
import android.widget.FrameLayout;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;

public class AppLovinAdView extends FrameLayout {
    private final AdViewController adViewController;

    public AppLovinAdView(Context context) {
        super(context);
        adViewController = new AdViewController(this);
    }

    public AdViewController getAdViewController() {
        return adViewController;
    }

    public void setAdDisplayListener(AppLovinAdDisplayListener listener) {
        adViewController.setAdDisplayListener(listener);
    }

    public void setAdClickListener(AppLovinAdClickListener listener) {
        adViewController.setAdClickListener(listener);
    }

    public void renderAd(AppLovinAd ad) {
        adViewController.renderAd(ad);
    }

    /** The user taps the ad shown. */
    public void clickAd() {
        adViewController.clickAd();
    }

    public void hideAd() {
        adViewController.hideAd();
    }
}
