/*
 * Drives the view-tracking integration under Robolectric against a small ad activity whose banner
 * holds a web view carrying the app's own WebViewClient. start() runs the SDK start up to the
 * exception it expects and builds the activity, so every test finds activity.banner,
 * activity.webView and activity.client in place. stop() clears IntegrationUtils' listener setup
 * hook so a ViewMonitor set by one test does not reach the next. The tests check which paths
 * replace the app's client with a WrappedWebViewClient and which leave it alone, using frames() to
 * run posted layout and frame work, and they check ViewFinder's filters on the same view tree.
 */
package com.dralatec.traceback.integration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.dralatec.traceback.IntegrationUtils;
import com.dralatec.traceback.LocalEvent;
import com.dralatec.traceback.LocalEventConsts;
import com.dralatec.traceback.LocalEventManager;

import java.io.UnsupportedEncodingException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ViewTrackingTest {

    /** An ad network's view: a banner holding its web view. */
    public static class AdBanner extends FrameLayout {
        public AdBanner(android.content.Context context) {
            super(context);
        }
    }

    /** An ad network's activity showing a banner with a web view that has the app's client. */
    public static class AdActivity extends Activity {
        /**
         * URLs the app's own client saw finish, so a test can confirm that a wrapping client still
         * forwards onPageFinished to it.
         */
        final List<String> finished = new ArrayList<>();
        /**
         * Tests compare this exact instance with assertSame to tell whether a tracker left,
         * replaced or wrapped the app's client.
         */
        final WebViewClient client = new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                finished.add(url);
            }
        };
        AdBanner banner;
        WebView webView;

        @Override
        protected void onCreate(Bundle state) {
            super.onCreate(state);
            banner = new AdBanner(this);
            webView = new WebView(this);
            // The client is set before the web view joins the tree, so any tracker that finds the
            // web view sees the app's client already installed.
            webView.setWebViewClient(client);
            banner.addView(webView);
            // The tree is then decor view, content frame, AdBanner, WebView, which ViewFinder and
            // the layout listener walk.
            setContentView(banner);
        }
    }

    private AdActivity activity;

    @Before
    public void start() {
        // the SDK start keeps the app's context, then stops at its token (TrackerConfig.decodeConstant)
        assertThrows(ArrayIndexOutOfBoundsException.class,
                () -> AdActionsManager.getInstance().init(RuntimeEnvironment.getApplication(), "app-token", "vendor"));
        // setup() runs create, start and resume, so the views are attached to a window before any
        // test looks for them.
        activity = Robolectric.buildActivity(AdActivity.class).setup().get();
    }

    @After
    public void stop() {
        IntegrationUtils.setListenerSetupHook(null);
    }

    /** Entries under keys of our own, in the order the integrations put them. */
    private static JSONObject description(Object... values) throws Exception {
        JSONObject description = new JSONObject();
        // Keys are numbered by position: description(AdActivity.class.getName(), "ads", true)
        // yields entry0 = the class name, entry1 = "ads", entry2 = true.
        for (int i = 0; i < values.length; i++) {
            description.put("entry" + i, values[i]);
        }
        return description;
    }

    private static void frames() {
        // Runs every main-looper task due within 100 ms of fake clock, which covers a requested
        // layout and the frame callbacks it triggers.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    @Test
    public void adActivityListenerStopsWhenItsTrackerLoads() throws Exception {
        JSONObject description = description(AdActivity.class.getName(), "ads", true);

        // the step of the SDK start that its stop above leaves out: ViewMonitor takes the setups (earlier ones too);
        // WebViewTracker's static stateKey is decoded from an empty table (WebViewTracker.decode)
        assertThrows(LinkageError.class, () -> {
            IntegrationUtils.setListenerSetupHook(new ViewMonitor());
            IntegrationUtils.setupActivityListener(description);
        });
        // Because the setup stopped partway, the web view still holds the very same client
        // instance the app set.
        assertSame(activity.client, shadowOf(activity.webView).getWebViewClient());
    }

    @Test
    public void viewListenerReachesTheFrameLoopButRootViewsStop() throws Exception {
        ViewTracker views = ViewTracker.getInstance();
        // ViewTracker is a singleton whose listeners can remain from earlier tests, so the test
        // checks growth by one rather than an absolute size.
        int listeners = views.listeners.size();

        new ViewMonitor().setupViewListeners(description(AdBanner.class.getName(), "banner", true));
        frames();

        assertEquals(listeners + 1, views.listeners.size());
        // the window manager's class and field names are hidden (ViewTracker.decodeString)
        assertThrows(UnsupportedEncodingException.class, ViewTracker::collectViews);
        // No root views were collected, so nothing was tracked and the app's client below is
        // untouched.
        assertTrue(views.currentViews.isEmpty());
        assertSame(activity.client, shadowOf(activity.webView).getWebViewClient());
    }

    @Test
    public void adViewUnderARootViewIsTrackedUntilALinkClick() throws Exception {
        // The test later checks that this same String instance is what the web view last
        // evaluated.
        String script = "report()";
        List<Object[]> displays = new ArrayList<>();
        // The event name joins the integration event, the separator and "banner", the same label
        // as the description's second entry, so only this banner's display is captured.
        LocalEventManager.register(LocalEventConsts.EVENT_INTG_AD_DISPLAYED + BaseTracker.EVENT_SEPARATOR + "banner", new LocalEvent() {
            @Override
            public void onEvent(JSONObject json, Object... objects) {
                displays.add(objects);
            }
        });
        View root = activity.getWindow().getDecorView();

        // what ViewFrameListener hands a root view it found
        new LayoutListenerRegistrar(new JsonLayoutListener(description(AdBanner.class.getName(), "banner", script, true))).onViewAdded(root);
        // A layout pass is needed before the registered layout listener sees the banner; frames()
        // runs it.
        root.requestLayout();
        frames();

        WebViewClient client = shadowOf(activity.webView).getWebViewClient();
        assertTrue(client instanceof WrappedWebViewClient);
        assertSame(activity.client, ((WrappedWebViewClient) client).getWrappedWebViewClient());
        // Exactly one display for the one banner, with the banner then its web view as the posted
        // objects.
        assertEquals(1, displays.size());
        assertEquals(Arrays.asList(activity.banner, activity.webView), Arrays.asList(displays.get(0)));

        // Start and finish pass through the wrapper: the app's client hears the finish once, and
        // the tracker then evaluates the script.
        client.onPageStarted(activity.webView, "http://ads.test/page", null);
        client.onPageFinished(activity.webView, "http://ads.test/page");
        assertEquals(Arrays.asList("http://ads.test/page"), activity.finished);
        assertSame(script, shadowOf(activity.webView).getLastEvaluatedJavascript());

        // the tracker's own scheme is hidden (BaseTracker.TrackingWebViewClient.decode)
        assertThrows(ArrayIndexOutOfBoundsException.class, () -> client.shouldOverrideUrlLoading(activity.webView, "http://ads.test/click"));
    }

    @Test
    public void findViewsKeepsToTypeTagVisibilityAndLimit() {
        WebView tagged = new WebView(activity);
        tagged.setTag("ad");
        WebView hidden = new WebView(activity);
        hidden.setVisibility(View.GONE);
        activity.banner.addView(tagged);
        activity.banner.addView(hidden);

        // With limit -1 and no tag, all three web views come back in tree order: the original, the
        // tagged one and the GONE one.
        assertEquals(Arrays.asList(activity.webView, tagged, hidden), ViewFinder.findViews(activity, WebView.class, -1, null, false, false));
        // A limit of 1 stops after the first match.
        assertEquals(Arrays.asList(activity.webView), ViewFinder.findViews(activity, WebView.class, 1, null, false, false));
        // A tag keeps only views whose tag equals "ad".
        assertEquals(Arrays.asList(tagged), ViewFinder.findViews(activity, WebView.class, -1, "ad", false, false));
        // The last flag set to true drops the GONE view.
        assertEquals(Arrays.asList(activity.webView, tagged), ViewFinder.findViews(activity, WebView.class, -1, null, false, true));
        // With the fifth argument false, AdBanner counts as a FrameLayout; setting it to true
        // leaves the banner out.
        assertTrue(ViewFinder.findViews(activity, FrameLayout.class, -1, null, false, false).contains(activity.banner));
        assertFalse(ViewFinder.findViews(activity, FrameLayout.class, -1, null, true, false).contains(activity.banner));
    }
}
