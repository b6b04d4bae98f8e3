/*
 * Decides on the owner's handler thread whether a native ad's impression is new. It finds the ad
 * JSON in the view and uses its hashCode as the key in the owner's shared set of shown ads. For a
 * new ad it records the hash, collects the ad key and view info, fills the owner's session id if
 * still unset, then posts to the main thread for the visibility check.
 */
package com.dralatec.traceback.integrations.admob;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.formats.NativeAdView;
import com.dralatec.traceback.SafeRunnable;

import org.json.JSONObject;

final class ImpressionRunnable extends SafeRunnable {
    /**
     * These fields are package-visible because ViewVisibleRunnable and FrameVisibilityListener
     * read them through this object.
     */
    final NativeAdIntegration owner;
    final NativeAdView view;
    final JSONObject eventData;

    ImpressionRunnable(NativeAdIntegration owner, NativeAdView view, JSONObject eventData) {
        this.owner = owner;
        this.view = view;
        this.eventData = eventData;
    }

    @Override
    public final void safeRun() {
        JSONObject adInfo = this.owner.findAdJson(this.view);
        int adHash = adInfo != null ? adInfo.hashCode() : 0;
        // A nonzero hash already in the set means this ad was counted before and nothing happens.
        // When adInfo is null the hash is 0, and the inner check then stops.
        if (adHash == 0 || !this.owner.hasHash(adHash)) {
            if (adInfo != null) {
                // The hash is recorded before the visibility check; FrameVisibilityListener
                // removes it again if the view is detached before it shows.
                this.owner.addHash(adHash);
                String adKey = this.owner.findAdKey(this.view);
                JSONObject finalData = this.owner.getAdInfoFromView(this.view);
                if (this.owner.getSessionId() == null) {
                    this.owner.setSessionId(this.owner.findSessionId(this.view));
                }
                // Visibility reads view state, so it is checked on the main looper rather than on
                // this handler thread.
                new Handler(Looper.getMainLooper()).post(new ViewVisibleRunnable(this, adHash, adKey, adInfo, finalData));
            }
        }
    }
}
