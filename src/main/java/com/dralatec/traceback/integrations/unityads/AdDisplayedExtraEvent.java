/*
 * Hands the extra-data payload to `postImpression`, which sends it as the impression once the ad
 * is displayed, or parks it until then.
 */
package com.dralatec.traceback.integrations.unityads;

import com.dralatec.traceback.LocalEvent;

import org.json.JSONObject;

final class AdDisplayedExtraEvent extends LocalEvent
{
    @Override
    public final void onEvent(final JSONObject jsonObject, final Object... array) {
        UnityAdsIntegration.instance.postImpression(jsonObject);
    }
}
