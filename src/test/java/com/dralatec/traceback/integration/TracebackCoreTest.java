package com.dralatec.traceback.integration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.dralatec.traceback.AdListener;
import com.dralatec.traceback.Advertising;
import com.dralatec.traceback.LocalEventConsts;
import com.dralatec.traceback.LocalEventManager;
import com.dralatec.traceback.UserAdActionsCallback;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The core's jobs from their public starts. The strings of this package are hidden in empty tables, so most paths
 * stop at a decoder: those tests check where, by the exception type only.
 */
@RunWith(RobolectricTestRunner.class)
public class TracebackCoreTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final List<String> calls = new ArrayList<>();

    @Test
    public void startKeepsContextThenStopsAtTrackerConfig_tagsComeThroughTheUnityFacade() {
        assertThrows(ArrayIndexOutOfBoundsException.class,
                () -> com.dralatec.traceback.DralatecTraceback.getInstance().initialize(activity, "app-hash", "vendor-1"));
        assertSame(activity.getApplicationContext(), AdActionsManager.getInstance().getContext());
        assertThrows(ArrayIndexOutOfBoundsException.class,
                () -> com.dralatec.traceback.unity.DralatecTraceback.initialize(activity, "app-hash", "vendor-1"));

        com.dralatec.traceback.unity.DralatecTraceback.addTags("[\"vip\",\"level-3\",\"vip\"]");
        com.dralatec.traceback.unity.DralatecTraceback.removeTags("[\"vip\",\"absent\"]");
        assertEquals(Collections.singletonList("level-3"), AdActionsManager.getInstance().getTags());
    }

    @Test
    public void adDisplaysReachTheListenerOncePerFullScreenAdThenStopAtTheEventName() throws Exception {
        AdEventTracker tracker = new AdEventTracker();
        tracker.setListener(new AdListener() {
            @Override
            public void adDisplayed(String integration, Advertising.AdType type) {
                calls.add("displayed " + integration + " " + type);
            }

            @Override
            public void adClosed(String integration, Advertising.AdType type) {
                calls.add("closed " + integration + " " + type);
            }
        });
        tracker.registerListeners(activity);
        LocalEventManager.post(LocalEventConsts.EVENT_AD_DISPLAYED, ad("h1", Advertising.AdType.INTERSTITIAL));
        LocalEventManager.post(LocalEventConsts.EVENT_AD_DISPLAYED, ad("h1", Advertising.AdType.INTERSTITIAL));
        LocalEventManager.post(LocalEventConsts.EVENT_AD_DISPLAYED,
                ad("h1", Advertising.AdType.INTERSTITIAL).put(LocalEventConsts.EVENT_KEY_FORCE_SEND_EVENT, true));
        LocalEventManager.post(LocalEventConsts.EVENT_AD_DISPLAYED, ad("h2", Advertising.AdType.BANNER));
        LocalEventManager.post(LocalEventConsts.EVENT_AD_DISPLAYED, ad("h2", Advertising.AdType.BANNER));
        // safe mode: a close of an ad never displayed reports the display first
        LocalEventManager.post(LocalEventConsts.EVENT_AD_CLOSED,
                ad("h3", Advertising.AdType.VIDEO).put(LocalEventConsts.EVENT_KEY_USE_SAFE_MODE, true));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("displayed net INTERSTITIAL", "displayed net INTERSTITIAL", "displayed net BANNER",
                "displayed net BANNER", "displayed net VIDEO"), calls);
        // each then stopped at the tracked event's name (AdEventTracker.decode); the bus logged it
        assertThrows(ArrayIndexOutOfBoundsException.class, () -> tracker.onAdDisplayed(ad("h4", Advertising.AdType.INTERSTITIAL)));
    }

    private static JSONObject ad(String hash, Advertising.AdType type) throws Exception {
        return new JSONObject().put(LocalEventConsts.EVENT_KEY_AD_HASH, hash).put(LocalEventConsts.EVENT_KEY_INTEGRATION, "net")
                .put(LocalEventConsts.EVENT_KEY_AD_TYPE, type.getValue());
    }

    @Test
    public void eventsAndUploadsStopAtHiddenKeys() {
        AdActionsManager manager = AdActionsManager.getInstance();
        // keeps the context, then stops at the token (TrackerConfig.decodeConstant)
        assertThrows(ArrayIndexOutOfBoundsException.class, () -> manager.init(activity, "app-hash", "vendor-1"));
        // an event needs the hidden keys of the event format (AdActionsManager.key), the store its own (EventStore.decode)
        assertThrows(ArrayIndexOutOfBoundsException.class, () -> manager.trackEvent("e", new JSONObject(), new JSONObject()));
        assertThrows(ArrayIndexOutOfBoundsException.class, manager::startUploads);
    }

    @Test
    public void adActionsAreTheAnswersFirstListAndAFailedRequestEndsBeforeTheCallback() throws Exception {
        JSONObject answer = new JSONObject().put("a", 1).put("b", new JSONArray("[{\"x\":1},2,{\"y\":2}]"))
                .put("c", new JSONArray("[{\"z\":3}]"));
        ArrayList actions = AdActionsManager.parseAdActions(answer);
        assertEquals(2, actions.size());
        assertSame(answer.getJSONArray("b").get(2), actions.get(1));
        assertTrue(AdActionsManager.parseAdActions(new JSONObject().put("a", 1)).isEmpty());

        UserAdActionsCallback callback = new UserAdActionsCallback() {
            @Override
            public void onAdActionsReceived(ArrayList actions) {
                calls.add("received");
            }

            @Override
            public void onAdActionsFailed(String error) {
                calls.add("failed");
            }
        };
        // no answer: the handler ends the request, then stops at its message (AdActionsResponseHandler.decode)
        assertThrows(ArrayIndexOutOfBoundsException.class,
                () -> new AdActionsResponseHandler(AdActionsManager.getInstance(), callback).onHttpResponse(null));
        assertTrue(calls.isEmpty());
    }

    @Test
    public void errorReportsStopAtHiddenStrings() {
        // silent: reaches AdActionsManager.record, which needs the hidden error keys
        assertThrows(ArrayIndexOutOfBoundsException.class,
                () -> ErrorReporter.logSilentError("type", "message", "trace", new IllegalStateException()));
        // logged: stops at ErrorReporter.decodeText
        assertThrows(ArrayIndexOutOfBoundsException.class,
                () -> ErrorReporter.logError("type", "message", new IllegalStateException(), false));
        GuardedRunnable failing = new GuardedRunnable() {
            @Override
            public void safeRun() {
                throw new IllegalStateException();
            }
        };
        // its report's texts: GuardedRunnable.decodeString asks for a charset with an empty name
        Throwable thrown = assertThrows(Throwable.class, failing::run);
        assertTrue(thrown instanceof UnsupportedEncodingException);
    }

    @Test
    public void activityWatchStopsAtItsFirstLifecycleEvent_networkWatchAtItsTag() {
        ActivityTracker tracker = ActivityTracker.getInstance(activity.getApplication(), activity);
        try {
            assertTrue(tracker.hasActivities());
            assertSame(activity, tracker.getActivity());
            // CallbackTracker.decode (its log texts)
            assertThrows(ArrayIndexOutOfBoundsException.class, () -> Robolectric.buildActivity(Activity.class).create());
        } finally {
            tracker.unregister();
        }
        Throwable thrown = assertThrows(ExceptionInInitializerError.class, NetworkChangeReceiver::new);
        assertTrue(thrown.getCause() instanceof ArrayIndexOutOfBoundsException);
    }

    @Test
    public void appsFlyerListenerIsWrappedAndInstallDataStopsAtItsEventName() {
        AppsFlyerLib.getInstance().registerConversionListener(activity, new AppsFlyerConversionListener() {
            @Override
            public void onInstallConversionDataLoaded(Map<String, String> data) {
                calls.add("loaded");
            }

            @Override
            public void onInstallConversionFailure(String error) {
                calls.add("failure " + error);
            }

            @Override
            public void onAppOpenAttribution(Map<String, String> data) {
            }

            @Override
            public void onAttributionFailure(String error) {
            }
        });
        AttributionManager.scheduleAttributionCapture(activity);
        shadowOf(Looper.getMainLooper()).idle();

        AppsFlyerLib.getInstance().deliverConversionFailure("no-network");
        assertEquals(Arrays.asList("failure no-network"), calls);
        HashMap<String, String> data = new HashMap<>();
        data.put("source", "network-a");
        // the wrapper tracks the install first: AttributionManager.decodeString
        assertThrows(ArrayIndexOutOfBoundsException.class, () -> AppsFlyerLib.getInstance().deliverConversionData(data));
        assertEquals(1, calls.size());
    }
}
