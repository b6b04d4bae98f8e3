package com.dralatec.traceback.integrations.applovin;

import com.dralatec.traceback.LocalEvent;

import org.json.JSONObject;

/**
 * Ignores both data and parameters; the event alone triggers the handler.
 */
final class AppLovinEvents$8 extends LocalEvent {
    @Override
    public final void onEvent(final JSONObject data, final Object... params) {
        AppLovinEvents.access$6500(AppLovinEvents.instance);
    }
}
