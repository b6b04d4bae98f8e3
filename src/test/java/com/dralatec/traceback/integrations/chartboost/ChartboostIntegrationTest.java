/*
 * Checks the Chartboost integration: the app's delegate must keep receiving its callbacks after
 * TracebackChartboost installs its own, and all of an impression's posts share one type and one
 * hash. events records posts for six event names. hashes gathers each impression's hash across the
 * test, so three impressions must give three distinct hashes. showClickComplete opens the started
 * impression activity, then shows, clicks, completes with reward 7 and closes it before checking
 * the posts. The second test covers the case with no app delegate, where the forwarder arrives
 * only after a fixed delay.
 */
package com.dralatec.traceback.integrations.chartboost;

import static com.dralatec.traceback.LocalEventConsts.EVENT_AD_CLICKED;
import static com.dralatec.traceback.LocalEventConsts.EVENT_AD_CLOSED;
import static com.dralatec.traceback.LocalEventConsts.EVENT_AD_DISPLAYED;
import static com.dralatec.traceback.LocalEventConsts.EVENT_IMP_EXTRA;
import static com.dralatec.traceback.LocalEventConsts.EVENT_KEY_AD_HASH;
import static com.dralatec.traceback.LocalEventConsts.EVENT_KEY_AD_TYPE;
import static com.dralatec.traceback.LocalEventConsts.EVENT_START_DISPLAY_TIMER;
import static com.dralatec.traceback.LocalEventConsts.EVENT_VIDEO_COMPLETED;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.chartboost.sdk.CBImpressionActivity;
import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.ChartboostDelegate;
import com.dralatec.traceback.Advertising.AdType;
import com.dralatec.traceback.integrations.EventRecorder;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ChartboostIntegrationTest {

    /**
     * Built as a field, so its handlers are registered before any test code posts.
     */
    private final EventRecorder events = new EventRecorder(EVENT_START_DISPLAY_TIMER, EVENT_AD_DISPLAYED, EVENT_IMP_EXTRA,
            EVENT_AD_CLICKED, EVENT_VIDEO_COMPLETED, EVENT_AD_CLOSED);
    /**
     * Hashes from every impression in the test, to count distinct impressions.
     */
    private final Set<String> hashes = new HashSet<>();

    @Test
    public void impressionsPostDisplayClickCompletionAndDismissUnderOneHashEachAndTheAppStillHearsThem() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Chartboost.startWithAppId(activity, "app-1", "signature-1");
        final List<String> app = new ArrayList<>();
        Chartboost.setDelegate(new ChartboostDelegate() {
            @Override
            public void didDisplayInterstitial(String location) {
                app.add("displayed " + location);
            }

            @Override
            public void didClickMoreApps(String location) {
                app.add("clicked " + location);
            }

            @Override
            public void didCompleteRewardedVideo(String location, int reward) {
                app.add("completed " + location + " " + reward);
            }

            @Override
            public void didDismissRewardedVideo(String location) {
                app.add("dismissed " + location);
            }
        });
        // Initialized after the app's delegate is set; its first post is
        // EVENT_START_DISPLAY_TIMER.
        TracebackChartboost.initialize(activity);
        assertEquals(asList(EVENT_START_DISPLAY_TIMER), events.take());

        Chartboost.showInterstitial("Home");
        // An interstitial posts no video completion even though the helper completes a video on
        // it.
        assertEquals(asList(EVENT_AD_DISPLAYED, EVENT_AD_CLICKED, EVENT_AD_CLOSED), showClickComplete(AdType.INTERSTITIAL));
        Chartboost.showMoreApps("Store");
        assertEquals(asList(EVENT_AD_DISPLAYED, EVENT_AD_CLICKED, EVENT_AD_CLOSED), showClickComplete(AdType.APP_WALL));
        Chartboost.showRewardedVideo("Level end");
        // Only the rewarded video adds a completion, posted before the close.
        assertEquals(asList(EVENT_AD_DISPLAYED, EVENT_AD_CLICKED, EVENT_VIDEO_COMPLETED, EVENT_AD_CLOSED), showClickComplete(AdType.REWARDED_VIDEO));
        // Three impressions, three distinct hashes.
        assertEquals(3, hashes.size());

        // The completion carries the reward, as one more entry than the display's.
        JSONObject displayed = events.taken.get(0);
        // events.taken still holds the rewarded impression's posts: index 0 is the display and
        // index 2 the completion.
        JSONObject completed = events.taken.get(2);
        assertEquals(displayed.length() + 1, completed.length());
        // The reward of 7 passed to completeVideo appears among the completion's values.
        assertTrue(values(completed).contains(7));
        // The app heard only the callbacks it overrides, each once: the interstitial's display,
        // the more-apps click, and the rewarded completion and dismissal.
        assertEquals(asList("displayed Home", "clicked Store", "completed Level end 7", "dismissed Level end"), app);
    }

    @Test
    public void withoutAnAppDelegateTheForwarderIsForcedInOnlyWhenTheRetriesRunOut() {
        Chartboost.startWithAppId(Robolectric.buildActivity(Activity.class).setup().get(), "app-1", "signature-1");
        Chartboost.setDelegate(null);
        TracebackChartboost.initialize(RuntimeEnvironment.getApplication());
        // After 6199 ms of fake clock, the delegate is still unset and nothing has been posted.
        ShadowLooper.idleMainLooper(6199, TimeUnit.MILLISECONDS);
        assertNull(Chartboost.getDelegate());
        assertEquals(0, events.take().size());

        // One more millisecond reaches 6200 ms: the forwarder is now the delegate, and the display
        // timer is posted.
        ShadowLooper.idleMainLooper(1, TimeUnit.MILLISECONDS);
        assertNotNull(Chartboost.getDelegate());
        assertEquals(asList(EVENT_START_DISPLAY_TIMER), events.take());
    }

    /** The impression just asked for opens; the user sees it, taps it, watches its video and closes it. */
    private List<String> showClickComplete(AdType type) throws Exception {
        // The impression activity is taken from the application's started intents and built
        // through setup().
        CBImpressionActivity impression = Robolectric.buildActivity(CBImpressionActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        impression.showAd();
        impression.clickAd();
        impression.completeVideo(7);
        impression.closeAd();
        List<String> posted = events.take();
        Set<String> impressionHashes = new HashSet<>();
        for (JSONObject data : events.taken) {
            assertEquals(type.getValue(), data.getInt(EVENT_KEY_AD_TYPE));
            impressionHashes.add(data.getString(EVENT_KEY_AD_HASH));
        }
        // Every post of one impression carries the same hash.
        assertEquals(1, impressionHashes.size());
        hashes.addAll(impressionHashes);
        return posted;
    }

    /**
     * Collects the values in key iteration order; callers check only membership, never position.
     */
    private static List<Object> values(JSONObject data) {
        List<Object> values = new ArrayList<>();
        for (Iterator<String> keys = data.keys(); keys.hasNext(); ) {
            values.add(data.opt(keys.next()));
        }
        return values;
    }
}
