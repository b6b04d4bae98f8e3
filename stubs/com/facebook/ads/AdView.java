// Stand-in for the outside Facebook Audience Network SDK, written from this project's callers: not the
// vendor's code. A banner: a FrameLayout whose loaded ad is a WebView holding the markup
// the app passed (there is no server). Its AdListener (a field of that type) hears loaded, error,
// the impression once the banner is on screen, and a click on the WebView.
package com.facebook.ads;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.facebook.ads.internal.DisplayAdController;

public class AdView extends FrameLayout implements Ad {
    private final DisplayAdController controller;
    private AdListener adListener;
    private WebView webView;
    private boolean impressionLogged;

    public AdView(Context context, String placementId) {
        super(context);
        controller = new DisplayAdController(placementId);
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    @Override
    public String getPlacementId() {
        return controller.getPlacementId();
    }

    @Override
    public void loadAd() {
        loadAd(null);
    }

    /** Loads the banner whose creative is the given markup (may be null). */
    public void loadAd(String markup) {
        if (TextUtils.isEmpty(controller.getPlacementId())) {
            if (adListener != null) {
                adListener.onError(this, new AdError(AdError.INVALID_REQUEST_CODE, "no placement id"));
            }
            return;
        }
        controller.load(markup);
        if (webView == null) {
            webView = new WebView(getContext());
            webView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (adListener != null) {
                        adListener.onAdClicked(AdView.this);
                    }
                }
            });
            addView(webView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        if (markup != null) {
            webView.loadDataWithBaseURL(null, markup, "text/html", "utf-8", null);
        }
        impressionLogged = false;
        if (adListener != null) {
            adListener.onAdLoaded(this);
        }
        if (isAttachedToWindow()) {
            logImpression();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (controller.isLoaded()) {
            logImpression();
        }
    }

    private void logImpression() {
        if (!impressionLogged) {
            impressionLogged = true;
            if (adListener != null) {
                adListener.onLoggingImpression(this);
            }
        }
    }
}
