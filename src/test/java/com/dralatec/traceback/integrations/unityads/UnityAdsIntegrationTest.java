/*
 * Tests the UnityAds integration under Robolectric. Before each test, the integration instance is
 * reset, the SDK start is run up to its expected throw, and ad actions are put in the background.
 * The first test checks that initialize swaps the current web app for a WebViewAppDelegate that
 * keeps the SDK's WebView, and that it wraps the app listener while still forwarding to it. It
 * also checks that an ad posts no generic event and that a second initialize keeps the same
 * wrapper. The second test calls the event handlers directly to show how display, impressions,
 * completions and close are ordered within each ad cycle.
 */
package com.dralatec.traceback.integrations.unityads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.dralatec.traceback.Advertising;
import com.dralatec.traceback.DralatecTraceback;
import com.dralatec.traceback.LocalEventConsts;
import com.dralatec.traceback.integration.AdActionsManager;
import com.dralatec.traceback.integrations.PostedEvents;
import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;
import com.unity3d.ads.adunit.AdUnitActivity;
import com.unity3d.ads.mediation.IUnityAdsExtendedListener;
import com.unity3d.ads.webview.WebView;
import com.unity3d.ads.webview.WebViewApp;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class UnityAdsIntegrationTest {

    /**
     * JUnit 4 builds a new test instance for each test method, so each test gets its own host
     * activity and call list.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final List<String> calls = new ArrayList<>();
    /**
     * Only click, start and finish are recorded; the other callbacks are left empty because no
     * assertion reads them.
     */
    private final IUnityAdsListener appListener = new IUnityAdsExtendedListener() {
        @Override
        public void onUnityAdsClick(String placementId) {
            calls.add("click " + placementId);
        }

        @Override
        public void onUnityAdsPlacementStateChanged(String placementId, UnityAds.PlacementState oldState, UnityAds.PlacementState newState) {
        }

        @Override
        public void onUnityAdsReady(String placementId) {
        }

        @Override
        public void onUnityAdsStart(String placementId) {
            calls.add("start " + placementId);
        }

        @Override
        public void onUnityAdsFinish(String placementId, UnityAds.FinishState state) {
            calls.add("finish " + placementId + " " + state);
        }

        @Override
        public void onUnityAdsError(UnityAds.UnityAdsError error, String message) {
        }
    };

    @Before
    public void startSdk() throws Exception {
        // Each test starts with no integration instance; the second test then installs its own.
        UnityAdsIntegration.instance = null;
        PostedEvents.freshFrameDispatcher();
        // the SDK start stops at its token (TrackerConfig.decodeConstant), before it sets the view tracking hook
        assertThrows(ArrayIndexOutOfBoundsException.class, () -> DralatecTraceback.getInstance().initialize(activity, "app-hash", "vendor-1"));
        // frames run once, not forever (FrameRunnable keeps asking for frames in the foreground)
        AdActionsManager.getInstance().handleBackground();
    }

    @Test
    public void startHooksTheWebAppAndListenerButNoAdEventIsPosted() {
        PostedEvents posted = new PostedEvents();
        // Starting the SDK with the app listener creates the current WebViewApp; its WebView is
        // kept to compare after the integration starts.
        UnityAds.initialize(activity, "game-1", appListener);
        WebView sdkWebView = WebViewApp.getCurrentApp().getWebView();

        TracebackUnityAds.initialize();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(WebViewApp.getCurrentApp() instanceof WebViewAppDelegate);
        // The delegate hands back the same WebView object the SDK created, so the SDK's page stays
        // in use.
        assertSame(sdkWebView, WebViewApp.getCurrentApp().getWebView());
        IUnityAdsListener wrapper = UnityAds.getListener();
        // After initialize the SDK holds a different listener object, the wrapper, rather than the
        // app's own.
        assertNotSame(appListener, wrapper);

        UnityAds.show(activity, "rewarded");
        // The SDK starts the ad unit activity from the host activity; its intent is read from the
        // host's shadow.
        ActivityController<AdUnitActivity> ad = Robolectric.buildActivity(AdUnitActivity.class, shadowOf(activity).getNextStartedActivity()).setup();
        ad.get().startAd();
        ad.get().clickAd("https://advertiser.test/app");
        ad.get().finishAd(UnityAds.FinishState.COMPLETED);
        ad.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();

        // the app's listener is still told everything, through the wrapper
        assertEquals(Arrays.asList("start rewarded", "click rewarded", "finish rewarded COMPLETED"), calls);
        // the display, click, close and video-completed events come under names ending in a hidden separator and suffix:
        // nothing posts them, so no generic ad event follows
        assertEquals(Collections.emptyList(), posted.names);

        // A repeat initialize does not wrap again: the listener held by the SDK is the very same
        // wrapper.
        TracebackUnityAds.initialize();
        assertSame(wrapper, UnityAds.getListener());
    }

    @Test
    public void displayNeedsBothSignalsOncePerCycleAndImpressionsAndCompletionsWaitForIt() throws Exception {
        PostedEvents posted = new PostedEvents();
        // Installs an integration instance directly instead of running initialize, so the handlers
        // below act on it without the SDK start.
        UnityAdsIntegration.instance = new UnityAdsIntegration();
        UnityAds.setListener(appListener);
        // The impression carries a final URL, which later shows up on the third posted entry.
        JSONObject impression = new JSONObject().put(LocalEventConsts.EVENT_KEY_FINAL_URL, "https://advertiser.test/app");

        // what the hidden-name handlers are handed: an impression before display waits, a completion before display is dropped
        new AdDisplayedEvent().onEvent(new JSONObject().put(LocalEventConsts.EVENT_KEY_AD_HASH, "h1"));
        // Two impressions arrive before any display; the single EVENT_IMP_EXTRA posted later shows
        // that only one is kept.
        new AdDisplayedExtraEvent().onEvent(impression);
        new AdDisplayedExtraEvent().onEvent(new JSONObject());
        new VideoCompletedEvent().onEvent(new JSONObject());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Collections.emptyList(), posted.names);

        // the start callback completes the pair: one display, then the waiting impression; a second impression is dropped
        UnityAds.getListener().onUnityAdsStart("video-1");
        // A fresh copy of the impression, arriving after display, is dropped; only the earlier
        // waiting one is posted.
        new AdDisplayedExtraEvent().onEvent(new JSONObject(impression.toString()));
        new VideoCompletedEvent().onEvent(new JSONObject());
        new AdClosedEvent().onEvent(new JSONObject());
        // After the close, another completion posts nothing, as the four-name list below shows.
        new VideoCompletedEvent().onEvent(new JSONObject());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("EVENT_AD_DISPLAYED", "EVENT_IMP_EXTRA", "EVENT_VIDEO_COMPLETED", "EVENT_AD_CLOSED"), posted.names);
        // The display entry is typed as a video ad and keeps the hash "h1" from the display
        // handler.
        assertEquals(Advertising.AdType.VIDEO.getValue(), posted.data.get(0).getInt(LocalEventConsts.EVENT_KEY_AD_TYPE));
        assertEquals("h1", posted.data.get(0).getString(LocalEventConsts.EVENT_KEY_AD_HASH));
        // Index 2 is the video completion, and it carries the final URL that came with the
        // impression.
        assertEquals("https://advertiser.test/app", posted.data.get(2).getString(LocalEventConsts.EVENT_KEY_FINAL_URL));

        // next cycle in the other order: a start alone posts nothing, the display event then completes the pair
        UnityAds.getListener().onUnityAdsStart("video-2");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(4, posted.names.size());
        // The display handler, without an ad hash, completes the second pair; exactly one more
        // event follows, making 5.
        new AdDisplayedEvent().onEvent(new JSONObject());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("EVENT_AD_DISPLAYED", posted.names.get(4));
        assertEquals(5, posted.names.size());
        // The app listener received both starts, so routing them through the SDK's listener did
        // not swallow them.
        assertEquals(Arrays.asList("start video-1", "start video-2"), calls);
    }
}
