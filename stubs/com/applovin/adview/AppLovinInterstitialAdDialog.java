/*
 * Stand-in for the AppLovin SDK (an outside ad SDK): a full-screen ad. showAndRender opens
 * AppLovinInterstitialActivity, which shows the ad and reports to the listeners held here.
 */
package com.applovin.adview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdRewardListener;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;

public class AppLovinInterstitialAdDialog {
    // The dialog whose activity is being opened; the activity takes it in onCreate.
    private static AppLovinInterstitialAdDialog opening;

    private final Context context;
    private String placement;
    private AppLovinAd ad;
    private AppLovinAdDisplayListener adDisplayListener;
    private AppLovinAdClickListener adClickListener;
    private AppLovinAdVideoPlaybackListener adVideoPlaybackListener;
    private AppLovinAdRewardListener adRewardListener;

    public AppLovinInterstitialAdDialog(Context context) {
        this.context = context;
    }

    public void setAdDisplayListener(AppLovinAdDisplayListener listener) {
        adDisplayListener = listener;
    }

    public void setAdClickListener(AppLovinAdClickListener listener) {
        adClickListener = listener;
    }

    public void setAdVideoPlaybackListener(AppLovinAdVideoPlaybackListener listener) {
        adVideoPlaybackListener = listener;
    }

    /** Opens the ad full screen; rewardListener is told the reward of an incentivized ad (may be null). */
    public void showAndRender(AppLovinAd ad, String placement, AppLovinAdRewardListener rewardListener) {
        this.ad = ad;
        this.placement = placement;
        this.adRewardListener = rewardListener;
        opening = this;
        Intent intent = new Intent(context, AppLovinInterstitialActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    static AppLovinInterstitialAdDialog takeOpening() {
        AppLovinInterstitialAdDialog dialog = opening;
        opening = null;
        return dialog;
    }

    AppLovinAd getAd() {
        return ad;
    }

    AppLovinAdDisplayListener getAdDisplayListener() {
        return adDisplayListener;
    }

    AppLovinAdRewardListener getAdRewardListener() {
        return adRewardListener;
    }

    void notifyClicked() {
        if (adClickListener != null) {
            adClickListener.adClicked(ad);
        }
    }

    void notifyVideoBegan() {
        if (adVideoPlaybackListener != null) {
            adVideoPlaybackListener.videoPlaybackBegan(ad);
        }
    }

    void notifyVideoEnded(double percentViewed) {
        if (adVideoPlaybackListener != null) {
            adVideoPlaybackListener.videoPlaybackEnded(ad, percentViewed, percentViewed >= 100d);
        }
    }
}
