/*
 * Handles the local ad-displayed event for the shared integration. It stores a copy of the
 * payload, resets the impression state for the new ad, makes sure the listener wrapper is
 * installed, marks the integration `ready`, and reports the display at once if Unity Ads already
 * signalled a start.
 */
package com.dralatec.traceback.integrations.unityads;

import com.dralatec.traceback.IntegrationUtils;
import com.dralatec.traceback.LocalEvent;

import org.json.JSONObject;

final class AdDisplayedEvent extends LocalEvent
{
    @Override
    public final void onEvent(final JSONObject jsonObject, final Object... array) {
        final UnityAdsIntegration instance = UnityAdsIntegration.instance;
        instance.adData = IntegrationUtils.copyJSONObject(jsonObject);
        instance.impressionSent = false;
        instance.extraData = null;
        instance.wrapListener();
        instance.ready = true;
        if (instance.started) {
            instance.onAdDisplayed();
        }
    }
}
