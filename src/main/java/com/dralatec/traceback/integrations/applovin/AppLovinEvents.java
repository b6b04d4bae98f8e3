package com.dralatec.traceback.integrations.applovin;

import android.app.Activity;
import android.webkit.WebView;

import com.applovin.adview.AppLovinAdView;
import com.dralatec.traceback.LocalEvent;

import org.json.JSONObject;

/**
 * AppLovinIntegration under the name ClassLookup uses, with the event handlers that setup()
 * registers. Each handler passes the event on to the shared instance.
 */
final class AppLovinEvents extends AppLovinIntegration {

    // Registers the one set of handlers; a later setup() or start() finds the instance and returns.
    static void start() {
        setup();
    }

    /**
     * Passes the second parameter as an Activity; any other type throws ClassCastException.
     */
    static final class ActivityDisplayedHandler extends LocalEvent {
        @Override
        public final void onEvent(final JSONObject data, final Object... params) {
            instance.onActivityDisplayed((Activity) getParam(1, params));
        }
    }

    /**
     * Forwards data and the first parameter as a WebView; wrong types throw ClassCastException.
     */
    static final class BannerDisplayedHandler extends LocalEvent {
        @Override
        public final void onEvent(final JSONObject data, final Object... params) {
            instance.onBannerDisplayed(data, (WebView) getParam(0, params));
        }
    }

    /**
     * Hands data and a WebView from the first parameter on; other types throw ClassCastException.
     */
    static final class BannerClickedHandler extends LocalEvent {
        @Override
        public final void onEvent(final JSONObject data, final Object... params) {
            instance.onBannerClicked(data, (WebView) getParam(0, params));
        }
    }

    /**
     * Forwards only the event data, to the same handler as DialogDisplayedExtraHandler.
     */
    static final class ActivityDisplayedExtraHandler extends LocalEvent {
        @Override
        public final void onEvent(final JSONObject data, final Object... params) {
            instance.onDisplayedExtra(data);
        }
    }

    /**
     * Forwards only the event data; the parameters are ignored.
     */
    static final class ActivityClickedHandler extends LocalEvent {
        @Override
        public final void onEvent(final JSONObject data, final Object... params) {
            instance.onActivityClicked(data);
        }
    }

    /**
     * Ignores both data and parameters; the event alone triggers the handler.
     */
    static final class ActivityClosedHandler extends LocalEvent {
        @Override
        public final void onEvent(final JSONObject data, final Object... params) {
            instance.onActivityAdClosed();
        }
    }

    /**
     * Passes the first parameter as an Activity, unlike ActivityDisplayedHandler which uses the
     * second.
     */
    static final class ActivityCreatedHandler extends LocalEvent {
        @Override
        public final void onEvent(final JSONObject data, final Object... params) {
            instance.onActivityCreated((Activity) getParam(0, params));
        }
    }

    /**
     * Passes data, the first parameter as WebView and the second as AppLovinAdView; mismatched
     * types throw ClassCastException.
     */
    static final class DialogDisplayedHandler extends LocalEvent {
        @Override
        public final void onEvent(final JSONObject data, final Object... params) {
            instance.onDialogDisplayed(data, (WebView) getParam(0, params), (AppLovinAdView) getParam(1, params));
        }
    }

    /**
     * Forwards only the event data, to the same handler as ActivityDisplayedExtraHandler.
     */
    static final class DialogDisplayedExtraHandler extends LocalEvent {
        @Override
        public final void onEvent(final JSONObject data, final Object... params) {
            instance.onDisplayedExtra(data);
        }
    }

    /**
     * Passes data and the first parameter as a WebView; other types throw ClassCastException.
     */
    static final class DialogClickedHandler extends LocalEvent {
        @Override
        public final void onEvent(final JSONObject data, final Object... params) {
            instance.onDialogClicked(data, (WebView) getParam(0, params));
        }
    }

    /**
     * Passes data plus the first parameter cast to WebView; a non-WebView throws
     * ClassCastException.
     */
    static final class DialogClosedHandler extends LocalEvent {
        @Override
        public final void onEvent(final JSONObject data, final Object... params) {
            instance.onDialogClosed(data, (WebView) getParam(0, params));
        }
    }
}
