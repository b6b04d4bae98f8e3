/*
 * Re-posts a Unity Ads click as one of two events. Click URLs beginning with either of two decoded
 * prefixes become `EVENT_I_CLICKED` with only the ad fields added. Any other URL becomes
 * `EVENT_AD_CLICKED`, merged with the stored impression extras.
 */
package com.dralatec.traceback.integrations.unityads;

import com.dralatec.traceback.IntegrationUtils;
import com.dralatec.traceback.LocalEvent;
import com.dralatec.traceback.LocalEventConsts;
import com.dralatec.traceback.LocalEventManager;

import org.json.JSONObject;

final class AdClickedEvent extends LocalEvent
{
    @Override
    public final void onEvent(final JSONObject jsonObject, final Object... array) {
        final UnityAdsIntegration instance = UnityAdsIntegration.instance;
        // `optString` returns a non-null string when the key is missing, so the prefix tests below
        // can never throw on a missing click URL.
        final String clickUrl = jsonObject.optString(LocalEventConsts.EVENT_KEY_CLICK_URL);
        boolean hasFirstPrefix;
        if (clickUrl.startsWith(UnityAdsIntegration.decodeString((short) UnityAdsIntegration.encodedStrings[1147], (byte) UnityAdsIntegration.encodedStrings[398], 1344))) {
            hasFirstPrefix = true;
        }
        else {
            hasFirstPrefix = false;
        }
        boolean hasEitherPrefix;
        // The second prefix is tested only when the first did not match, so matching either one
        // takes the same branch.
        if (hasFirstPrefix) {
            hasEitherPrefix = true;
        }
        else {
            hasEitherPrefix = clickUrl.startsWith(UnityAdsIntegration.decodeString((short) UnityAdsIntegration.encodedStrings[706], (byte) UnityAdsIntegration.encodedStrings[398], 98));
        }
        if (hasEitherPrefix) {
            LocalEventManager.post(LocalEventConsts.EVENT_I_CLICKED, instance.addAdFields(jsonObject));
            return;
        }
        // `extraData` is null until an impression has been sent for the current ad. Clicks before
        // that carry only the ad fields.
        if (instance.extraData != null) {
            IntegrationUtils.copyJSONEntries(jsonObject, instance.extraData);
        }
        LocalEventManager.post(LocalEventConsts.EVENT_AD_CLICKED, instance.addAdFields(jsonObject));
    }
}
