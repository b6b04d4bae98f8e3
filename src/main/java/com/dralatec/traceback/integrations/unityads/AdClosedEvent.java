/*
 * Marks the ad as no longer displayed, then re-posts the close event with the ad fields and any
 * stored impression extras. It leaves `impressionSent` and `extraData` in place until the next
 * display event resets them.
 */
package com.dralatec.traceback.integrations.unityads;

import com.dralatec.traceback.IntegrationUtils;
import com.dralatec.traceback.LocalEvent;
import com.dralatec.traceback.LocalEventConsts;
import com.dralatec.traceback.LocalEventManager;

import org.json.JSONObject;

final class AdClosedEvent extends LocalEvent
{
    @Override
    public final void onEvent(final JSONObject jsonObject, final Object... array) {
        final UnityAdsIntegration instance = UnityAdsIntegration.instance;
        // Cleared before posting. From here on, video completions are ignored and new impressions
        // are parked until the next display.
        instance.displayed = false;
        if (instance.extraData != null) {
            IntegrationUtils.copyJSONEntries(jsonObject, instance.extraData);
        }
        LocalEventManager.post(LocalEventConsts.EVENT_AD_CLOSED, instance.addAdFields(jsonObject));
    }
}
