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
    private JSONObject adData;
    private JSONObject eventData;
    private JSONObject finalData;
    private String eventName;
    private long timestamp;
    private String adKey;

    /**
     * Callers pass the listener's event data second and the found ad JSON fourth. So the field
     * adData holds the event data, and eventData holds the ad JSON.
     */
    AdEventRunnable(NativeAdIntegration owner, JSONObject adData, long timestamp, JSONObject eventData, JSONObject finalData, String eventName, String adKey) {
        this.owner = owner;
        this.adData = adData;
        this.timestamp = timestamp;
        this.eventData = eventData;
        this.finalData = finalData;
        this.eventName = eventName;
        this.adKey = adKey;
    }

    @Override
    public final void safeRun() {
        JSONObject eventDataCopy = IntegrationUtils.copyJSONObject(this.adData);
        try {
            eventDataCopy.put(LocalEventConsts.EVENT_KEY_TIMESTAMP, this.timestamp);
        } catch (JSONException e) {
        }
        NativeAdIntegration.putAdHash(eventDataCopy, this.eventData);
        JSONObject finalUrlJSON = NativeAdIntegration.resolveFinalUrl(this.finalData, this.eventData);
        if (finalUrlJSON != null) {
            IntegrationUtils.copyJSONEntries(eventDataCopy, finalUrlJSON);
        }
        LocalEventManager.post(this.eventName, this.owner.buildClickData(IntegrationUtils.copyJSONObject(eventDataCopy), Advertising.AdType.NATIVE, this.adKey, this.finalData));
    }
}
