// Stand-in for the outside Facebook Audience Network SDK, written from this project's callers: not the
// vendor's code. A full-screen ad: loaded with the markup the app passes (there is no
// server) and shown in AudienceNetworkActivity. Its InterstitialAdListener (a field of that type,
// read at each callback) hears loaded, error, displayed and the impression, a click, and dismissed.
package com.facebook.ads;

import android.content.Context;
import android.text.TextUtils;

import com.facebook.ads.internal.DisplayAdController;

public class InterstitialAd implements Ad {
    private final Context context;
    private final DisplayAdController controller;
    private InterstitialAdListener adListener;

    public InterstitialAd(Context context, String placementId) {
        this.context = context;
        this.controller = new DisplayAdController(placementId);
    }

    public void setAdListener(InterstitialAdListener adListener) {
        this.adListener = adListener;
    }

    @Override
    public String getPlacementId() {
        return controller.getPlacementId();
    }

    public boolean isAdLoaded() {
        return controller.isLoaded();
    }

    @Override
    public void loadAd() {
        loadAd(null);
    }

    /** Loads the ad whose creative is the given markup (may be null). */
    public void loadAd(String markup) {
        if (TextUtils.isEmpty(controller.getPlacementId())) {
            if (adListener != null) {
                adListener.onError(this, new AdError(AdError.INVALID_REQUEST_CODE, "no placement id"));
            }
            return;
        }
        controller.load(markup);
        if (adListener != null) {
            adListener.onAdLoaded(this);
        }
    }

    /** Shows a loaded ad once; false when none is loaded. */
    public boolean show() {
        if (!controller.isLoaded()) {
            return false;
        }
        AudienceNetworkActivity.show(context, this, AudienceNetworkActivity.Type.DISPLAY, controller.takeMarkup());
        return true;
    }

    void onShown() {
        if (adListener != null) {
            adListener.onInterstitialDisplayed(this);
            adListener.onLoggingImpression(this);
        }
    }

    void onClicked() {
        if (adListener != null) {
            adListener.onAdClicked(this);
        }
    }

    void onDismissed() {
        if (adListener != null) {
            adListener.onInterstitialDismissed(this);
        }
    }
}
