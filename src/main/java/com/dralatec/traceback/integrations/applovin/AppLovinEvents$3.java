package com.dralatec.traceback.integrations.applovin;

import android.webkit.WebView;

import com.dralatec.traceback.LocalEvent;

import org.json.JSONObject;

/**
 * Hands data and a WebView from the first parameter on; other types throw ClassCastException.
 */
final class AppLovinEvents$3 extends LocalEvent {
    @Override
    public final void onEvent(final JSONObject data, final Object... params) {
        AppLovinEvents.access$8400(AppLovinEvents.instance, data, ((WebView)this.getParam(0, params)));
    }
}
