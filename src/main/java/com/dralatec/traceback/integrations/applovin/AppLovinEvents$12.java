package com.dralatec.traceback.integrations.applovin;

import android.webkit.WebView;

import com.dralatec.traceback.LocalEvent;

import org.json.JSONObject;

/**
 * Passes data and the first parameter as a WebView; other types throw ClassCastException.
 */
final class AppLovinEvents$12 extends LocalEvent {
    @Override
    public final void onEvent(final JSONObject data, final Object... params) {
        AppLovinEvents.access$6900(AppLovinEvents.instance, data, ((WebView)this.getParam(0, params)));
    }
}
