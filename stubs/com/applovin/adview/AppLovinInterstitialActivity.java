/*
 * Stand-in for the AppLovin SDK (an outside ad SDK): the full-screen ad activity opened by
 * AppLovinInterstitialAdDialog.showAndRender. An app or test drives what the user does: the ad is
 * shown, its video played, the reward settled, the ad clicked and closed; each step tells the
 * dialog's listeners (the reward listener is held here, taken from the dialog).
 */
package com.applovin.adview;

import android.app.Activity;
import android.os.Bundle;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdRewardListener;

import java.util.Map;

public class AppLovinInterstitialActivity extends Activity {
    private AppLovinInterstitialAdDialog interstitialAdDialog;
    private AppLovinAdView adView;
    private AppLovinAdRewardListener rewardListener;
    private AppLovinAd ad;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Taken before super.onCreate, so whoever watches activity creation finds them set.
        interstitialAdDialog = AppLovinInterstitialAdDialog.takeOpening();
        ad = interstitialAdDialog.getAd();
        rewardListener = interstitialAdDialog.getAdRewardListener();
        adView = new AppLovinAdView(this);
        adView.setAdDisplayListener(interstitialAdDialog.getAdDisplayListener());
        super.onCreate(savedInstanceState);
        setContentView(adView);
    }

    /** The ad appears on screen. */
    public void showAd() {
        adView.renderAd(ad);
    }

    public void playVideo() {
        interstitialAdDialog.notifyVideoBegan();
    }

    public void endVideo(double percentViewed) {
        interstitialAdDialog.notifyVideoEnded(percentViewed);
    }

    /** The reward server's answer for this view of an incentivized ad. */
    public void verifyReward(Map response) {
        if (rewardListener != null) {
            rewardListener.userRewardVerified(ad, response);
        }
    }

    /** The user taps the ad. */
    public void clickAd() {
        interstitialAdDialog.notifyClicked();
        adView.getAdViewController().followClickUrl(ad);
    }

    /** The user closes the ad. */
    public void closeAd() {
        adView.hideAd();
        finish();
    }
}
