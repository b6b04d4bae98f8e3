package com.dralatec.traceback.integrations.applovin;

import android.app.Activity;

import com.dralatec.traceback.LocalEvent;

import org.json.JSONObject;

/**
 * Passes the second parameter as an Activity; any other type throws ClassCastException.
 */
final class AppLovinEvents$1 extends LocalEvent {
    @Override
    public final void onEvent(final JSONObject data, final Object... params) {
        AppLovinEvents.access$8200(AppLovinEvents.instance, ((Activity)this.getParam(1, params)));
    }
}
