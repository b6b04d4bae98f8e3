// Stand-in for the outside Google Mobile Ads SDK (pre-v20 API), written from this project's callers:
// not the vendor's code. Lets an app load an interstitial (its markup is what the app passes; there
// is no server) and show it in AdActivity; its AdListener hears loaded, opened, left application
// (a click on the ad) and closed.
package com.google.android.gms.ads;

import android.content.Context;
import android.text.TextUtils;

public final class InterstitialAd {
    /** Error code given to onAdFailedToLoad when no ad unit id was set. */
    public static final int ERROR_CODE_INVALID_REQUEST = 1;

    private final Context context;
    private String adUnitId;
    private AdListener adListener;
    private String markup;
    private boolean loaded;

    public InterstitialAd(Context context) {
        this.context = context;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public AdListener getAdListener() {
        return adListener;
    }

    public boolean isLoaded() {
        return loaded;
    }

    /** Loads the ad whose creative is the given markup (may be null). */
    public void loadAd(String markup) {
        if (TextUtils.isEmpty(adUnitId)) {
            if (adListener != null) {
                adListener.onAdFailedToLoad(ERROR_CODE_INVALID_REQUEST);
            }
            return;
        }
        this.markup = markup;
        loaded = true;
        if (adListener != null) {
            adListener.onAdLoaded();
        }
    }

    /** Shows a loaded ad once; does nothing when none is loaded. */
    public void show() {
        if (!loaded) {
            return;
        }
        loaded = false;
        final String shownMarkup = markup;
        AdActivity.show(context, new AdActivity.ShownAd() {
            @Override
            public String getMarkup() {
                return shownMarkup;
            }

            @Override
            public void onOpened() {
                if (adListener != null) {
                    adListener.onAdOpened();
                }
            }

            @Override
            public void onClicked() {
                if (adListener != null) {
                    adListener.onAdLeftApplication();
                }
            }

            @Override
            public void onVideoEnded() {
            }

            @Override
            public void onClosed() {
                if (adListener != null) {
                    adListener.onAdClosed();
                }
            }
        });
    }
}
