// Stand-in for the outside Facebook Audience Network SDK, written from this project's callers: not the
// vendor's code. The callbacks of an interstitial: those of every ad, plus displayed and dismissed.
package com.facebook.ads;

public interface InterstitialAdListener extends AdListener {
    void onInterstitialDisplayed(Ad ad);

    void onInterstitialDismissed(Ad ad);
}
