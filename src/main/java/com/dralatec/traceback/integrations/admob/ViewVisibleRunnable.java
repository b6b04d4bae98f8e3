/*
 * Runs on the main thread once ImpressionRunnable has judged an impression new. It reports the
 * display immediately if the ad view is visible. Otherwise it installs a FrameVisibilityListener
 * that rechecks on later frames. Its fields carry the hash and ad data gathered on the handler
 * thread through to that listener.
 */
package com.dralatec.traceback.integrations.admob;

import com.dralatec.traceback.IntegrationUtils;
import com.dralatec.traceback.SafeRunnable;

import org.json.JSONObject;

final class ViewVisibleRunnable extends SafeRunnable {
    final ImpressionRunnable impression;
    /**
     * This is the hash ImpressionRunnable added to the owner's set; FrameVisibilityListener
     * removes it if the view is detached before it shows.
     */
    final int hash;
    final String adKey;
    final JSONObject adData;
    final JSONObject finalData;

    ViewVisibleRunnable(ImpressionRunnable impression, int hash, String adKey, JSONObject adData, JSONObject finalData) {
        this.impression = impression;
        this.hash = hash;
        this.adKey = adKey;
        this.adData = adData;
        this.finalData = finalData;
    }

    @Override
    public final void safeRun() {
        if (IntegrationUtils.isViewVisible(this.impression.view)) {
            this.impression.owner.postAdDisplayed(this.impression.eventData, this.adKey, this.adData, this.finalData);
        } else {
            IntegrationUtils.setupFrameListener(new FrameVisibilityListener(this));
        }
    }
}
