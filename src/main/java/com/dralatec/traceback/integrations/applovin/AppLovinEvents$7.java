package com.dralatec.traceback.integrations.applovin;

import com.dralatec.traceback.LocalEvent;

import org.json.JSONObject;

/**
 * Forwards only the event data; the parameters are ignored.
 */
final class AppLovinEvents$7 extends LocalEvent {
    @Override
    public final void onEvent(final JSONObject data, final Object... params) {
        AppLovinEvents.access$7400(AppLovinEvents.instance, data);
    }
}
