// Stand-in for the outside Google Mobile Ads SDK (pre-v20 API), written from this project's callers:
// not the vendor's code. The listener of an interstitial; every callback does nothing unless overridden.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdOpened() {
    }

    public void onAdLeftApplication() {
    }

    public void onAdClosed() {
    }
}
