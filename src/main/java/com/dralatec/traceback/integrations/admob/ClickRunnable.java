/*
 * Handles a click on any wrapped child view of a native ad. ClickListenerWrapper runs it directly
 * on the thread that delivers the click. It gathers the ad key, ad JSON and view info there,
 * captures the click time, and defers event building to the owner's handler thread as an
 * ad-clicked AdEventRunnable.
 */
package com.dralatec.traceback.integrations.admob;

import com.google.android.gms.ads.formats.NativeAdView;
import com.dralatec.traceback.IntegrationUtils;
import com.dralatec.traceback.LocalEventConsts;
import com.dralatec.traceback.SafeRunnable;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

final class ClickRunnable extends SafeRunnable {
    private NativeAdIntegration owner;
    private NativeAdView view;
    private JSONObject eventData;
    /**
     * safeRun reads the view only through this reference and drops the click when it returns null.
     */
    private WeakReference<NativeAdView> weakView;

    ClickRunnable(NativeAdIntegration owner, NativeAdView view, JSONObject eventData) {
        this.owner = owner;
        this.view = view;
        this.eventData = eventData;
        this.weakView = new WeakReference<>(this.view);
    }

    @Override
    public final void safeRun() {
        NativeAdView currentView = this.weakView.get();
        if (currentView != null) {
            String adKey = this.owner.findAdKey(currentView);
            JSONObject adJSON = this.owner.findAdJson(currentView);
            JSONObject finalData = this.owner.getAdInfoFromView(currentView);
            // The click time is captured before the handler hop, so the event carries the moment
            // of the click rather than the moment it is processed.
            long currentTimeInMillis = IntegrationUtils.currentTimeInMillis();
            this.owner.awaitHandler().post(new AdEventRunnable(this.owner, this.eventData, currentTimeInMillis, adJSON, finalData, LocalEventConsts.EVENT_AD_CLICKED, adKey));
        }
    }
}
