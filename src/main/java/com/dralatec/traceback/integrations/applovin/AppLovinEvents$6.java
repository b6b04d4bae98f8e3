package com.dralatec.traceback.integrations.applovin;

import com.dralatec.traceback.LocalEvent;

import org.json.JSONObject;

/**
 * Forwards only the event data, to the same handler as AppLovinEvents$11.
 */
final class AppLovinEvents$6 extends LocalEvent {
    @Override
    public final void onEvent(final JSONObject data, final Object... params) {
        AppLovinEvents.access$6800(AppLovinEvents.instance, data);
    }
}
