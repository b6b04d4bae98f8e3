package com.dralatec.traceback.integrations.applovin;

import android.app.Activity;

import com.dralatec.traceback.LocalEvent;

import org.json.JSONObject;

/**
 * Passes the first parameter as an Activity, unlike AppLovinEvents$1 which uses the second.
 */
final class AppLovinEvents$9 extends LocalEvent {
    @Override
    public final void onEvent(final JSONObject data, final Object... params) {
        AppLovinEvents.access$8300(AppLovinEvents.instance, ((Activity)this.getParam(0, params)));
    }
}
