/*
 * Re-posts a video completion with the ad fields and the stored impression extras. It does this
 * only while the shared integration marks an ad as displayed, so completions arriving before
 * display or after close are dropped.
 */
package com.dralatec.traceback.integrations.unityads;

import com.dralatec.traceback.IntegrationUtils;
import com.dralatec.traceback.LocalEvent;
import com.dralatec.traceback.LocalEventConsts;
import com.dralatec.traceback.LocalEventManager;

import org.json.JSONObject;

final class VideoCompletedEvent extends LocalEvent
{
    @Override
    public final void onEvent(final JSONObject jsonObject, final Object... array) {
        final UnityAdsIntegration instance = UnityAdsIntegration.instance;
        if (instance.displayed) {
            if (instance.extraData != null) {
                IntegrationUtils.copyJSONEntries(jsonObject, instance.extraData);
            }
            LocalEventManager.post(LocalEventConsts.EVENT_VIDEO_COMPLETED, instance.addAdFields(jsonObject));
        }
    }
}
