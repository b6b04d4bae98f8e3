package com.dralatec.traceback.integrations.applovin;

import android.webkit.WebView;

import com.applovin.adview.AppLovinAdView;
import com.dralatec.traceback.LocalEvent;

import org.json.JSONObject;

/**
 * Passes data, the first parameter as WebView and the second as AppLovinAdView; mismatched types
 * throw ClassCastException.
 */
final class AppLovinEvents$10 extends LocalEvent {
    @Override
    public final void onEvent(final JSONObject data, final Object... params) {
        AppLovinEvents.access$7000(AppLovinEvents.instance, data, ((WebView)this.getParam(0, params)), ((AppLovinAdView)this.getParam(1, params)));
    }
}
