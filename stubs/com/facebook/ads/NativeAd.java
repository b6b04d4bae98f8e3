// Stand-in for the outside Facebook Audience Network SDK, written from this project's callers: not the
// vendor's code. A native ad: the app lays it out in its own view and registers that view.
// The fields the project reads by type: the static WeakHashMap of registered views (view -> weak ad),
// read afresh at each registration; the registered View; the AdListener, read at each callback. The
// listener hears loaded, error, the impression once the registered view is on screen, and a click on
// that view. No server: the ad has only what the app gives it.
package com.facebook.ads;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import java.lang.ref.WeakReference;
import java.util.WeakHashMap;

public class NativeAd implements Ad {
    private static WeakHashMap<View, WeakReference<NativeAd>> registeredViews = new WeakHashMap<>();

    private final String placementId;
    private AdListener adListener;
    private View registeredView;
    private View.OnAttachStateChangeListener attachListener;
    private boolean loaded;
    private boolean impressionLogged;

    public NativeAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    @Override
    public String getPlacementId() {
        return placementId;
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    @Override
    public void loadAd() {
        if (TextUtils.isEmpty(placementId)) {
            if (adListener != null) {
                adListener.onError(this, new AdError(AdError.INVALID_REQUEST_CODE, "no placement id"));
            }
            return;
        }
        loaded = true;
        if (adListener != null) {
            adListener.onAdLoaded(this);
        }
    }

    /** The view shows this ad: a click on it is the ad's click, its first time on screen the impression. */
    public void registerViewForInteraction(View view) {
        unregisterView();
        registeredView = view;
        impressionLogged = false;
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (adListener != null) {
                    adListener.onAdClicked(NativeAd.this);
                }
            }
        });
        attachListener = new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                logImpression();
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
            }
        };
        view.addOnAttachStateChangeListener(attachListener);
        synchronized (NativeAd.class) {
            registeredViews.put(view, new WeakReference<>(this));
        }
        if (view.isAttachedToWindow()) {
            logImpression();
        }
    }

    public void unregisterView() {
        if (registeredView == null) {
            return;
        }
        synchronized (NativeAd.class) {
            registeredViews.remove(registeredView);
        }
        registeredView.setOnClickListener(null);
        registeredView.removeOnAttachStateChangeListener(attachListener);
        registeredView = null;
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
