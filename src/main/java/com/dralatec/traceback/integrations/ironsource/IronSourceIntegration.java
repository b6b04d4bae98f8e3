package com.dralatec.traceback.integrations.ironsource;

import com.dralatec.traceback.IntegrationUtils;
import com.dralatec.traceback.LocalEvent;
import com.dralatec.traceback.LocalEventConsts;
import com.dralatec.traceback.LocalEventManager;
import com.dralatec.traceback.LogUtils;
import com.ironsource.mediationsdk.IronSourceAdActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hooks the ironSource ad activity, as UnityAdsIntegration and VungleIntegration hook theirs, and
 * reposts its display, click and close as generic ad events with the integration fields added.
 */
final class IronSourceIntegration {

    // Our own values: the siblings' integration name, event-name separator and descriptor keys are
    // hidden. The activity listener reads the descriptor by its entries' order and type.
    static final String INTEGRATION_NAME = "ironsource";
    static final String EVENT_SEPARATOR = "_";

    static IronSourceIntegration instance;

    /**
     * Only the first call does any work.
     */
    public static void install() {
        if (instance == null) {
            instance = new IronSourceIntegration();
            IntegrationUtils.setupActivityListener(createAdInfo());

            LocalEventManager.register(LocalEventConsts.EVENT_INTG_AD_DISPLAYED + EVENT_SEPARATOR + INTEGRATION_NAME, new RepostEvent(LocalEventConsts.EVENT_AD_DISPLAYED));
            LocalEventManager.register(LocalEventConsts.EVENT_INTG_AD_CLICKED + EVENT_SEPARATOR + INTEGRATION_NAME, new RepostEvent(LocalEventConsts.EVENT_AD_CLICKED));
            LocalEventManager.register(LocalEventConsts.EVENT_INTG_AD_CLOSED + EVENT_SEPARATOR + INTEGRATION_NAME, new RepostEvent(LocalEventConsts.EVENT_AD_CLOSED));
        }
    }

    /**
     * The ad activity class and the suffix of the event names the activity listener posts.
     */
    private static JSONObject createAdInfo() {
        JSONObject adInfo = new JSONObject();
        try {
            adInfo.put("activity", IronSourceAdActivity.class.getName());
            adInfo.put("name", INTEGRATION_NAME);
        } catch (JSONException e) {
            LogUtils.LogError(IronSourceIntegration.class.getSimpleName(), e.getLocalizedMessage());
        }
        return adInfo;
    }

    /**
     * Adds the integration name and version to the caller's object and returns it.
     */
    static JSONObject addAdFields(JSONObject json) {
        try {
            json.put(LocalEventConsts.EVENT_KEY_INTEGRATION, INTEGRATION_NAME);
            json.put(LocalEventConsts.EVENT_KEY_IV, TracebackIronSource.INTEGRATION_VERSION);
        } catch (JSONException e) {
            LogUtils.LogError(IronSourceIntegration.class.getSimpleName(), e.getLocalizedMessage());
        }
        return json;
    }

    /**
     * Reposts an activity listener event of this integration under its generic name.
     */
    static final class RepostEvent extends LocalEvent {
        private final String eventName;

        RepostEvent(String eventName) {
            this.eventName = eventName;
        }

        @Override
        public void onEvent(JSONObject jsonObject, Object... args) {
            LocalEventManager.post(eventName, addAdFields(jsonObject));
        }
    }
}
