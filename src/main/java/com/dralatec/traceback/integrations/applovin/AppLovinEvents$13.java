package com.dralatec.traceback.integrations.applovin;

import android.webkit.WebView;

import com.dralatec.traceback.LocalEvent;

import org.json.JSONObject;

/**
 * Passes data plus the first parameter cast to WebView; a non-WebView throws ClassCastException.
 */
final class AppLovinEvents$13 extends LocalEvent {
    @Override
    public final void onEvent(final JSONObject data, final Object... params) {
        AppLovinEvents.access$7500(AppLovinEvents.instance, data, ((WebView)this.getParam(0, params)));
    }
}
