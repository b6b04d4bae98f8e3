/*
 * Turns one native-ad event into a posted local event on the integration's handler thread. It
 * works on a copy of the caller's event data from IntegrationUtils.copyJSONObject and stamps it
 * with the time captured when the runnable was created. It then adds the ad hash and any resolved
 * destination and final URL fields, and passes a further copy to the owner's buildClickData with
 * the native ad type, the ad key and the view data. The result is posted under the given event
 * name.
 */
package com.dralatec.traceback.integrations.admob;

import com.dralatec.traceback.Advertising;
import com.dralatec.traceback.IntegrationUtils;
import com.dralatec.traceback.LocalEventConsts;
import com.dralatec.traceback.LocalEventManager;
import com.dralatec.traceback.SafeRunnable;

import org.json.JSONException;
import org.json.JSONObject;

final class AdEventRunnable extends SafeRunnable {
    private NativeAdIntegration owner;
    private JSONObject eventData;
    private JSONObject adData;
    private JSONObject finalData;
    private String eventName;
    private long timestamp;
    private String adKey;

    AdEventRunnable(NativeAdIntegration owner, JSONObject eventData, long timestamp, JSONObject adData, JSONObject finalData, String eventName, String adKey) {
        this.owner = owner;
        this.eventData = eventData;
        this.timestamp = timestamp;
        this.adData = adData;
        this.finalData = finalData;
        this.eventName = eventName;
        this.adKey = adKey;
    }

    @Override
    public final void safeRun() {
        // The timestamp was taken by the creator of this runnable (a click or a display), so time
        // spent in the handler queue does not shift it.
        JSONObject eventDataCopy = IntegrationUtils.copyJSONObject(this.eventData);
        try {
            // A failed put only leaves the event without a timestamp; the event is still posted.
            eventDataCopy.put(LocalEventConsts.EVENT_KEY_TIMESTAMP, this.timestamp);
        } catch (JSONException e) {
        }
        NativeAdIntegration.putAdHash(eventDataCopy, this.adData);
        JSONObject finalUrlJSON = NativeAdIntegration.resolveFinalUrl(this.finalData, this.adData);
        // resolveFinalUrl can return null when the view data yields nothing and the ad JSON lookup
        // fails; the event is then posted without URL fields.
        if (finalUrlJSON != null) {
            IntegrationUtils.copyJSONEntries(eventDataCopy, finalUrlJSON);
        }
        LocalEventManager.post(this.eventName, this.owner.buildClickData(IntegrationUtils.copyJSONObject(eventDataCopy), Advertising.AdType.NATIVE, this.adKey, this.finalData));
    }
}
