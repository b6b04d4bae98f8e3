/*
 * Checks, under Robolectric, that the first Vungle integration start throws a RuntimeException
 * after it has already created its instance, and that a second start returns without throwing. It
 * then plays a full ad through the Vungle stub and checks that the app's listener hears start,
 * click, completion and end, while no generic event is posted. The SDK start before it is expected
 * to throw, as in the other integration tests.
 */
package com.dralatec.traceback.integrations.vungle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.dralatec.traceback.DralatecTraceback;
import com.dralatec.traceback.integration.AdActionsManager;
import com.dralatec.traceback.integrations.PostedEvents;
import com.vungle.publisher.Ad;
import com.vungle.publisher.AdEventListener;
import com.vungle.publisher.VungleAdActivity;
import com.vungle.publisher.VunglePub;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class VungleIntegrationTest {

    @Test
    public void startStopsAtTheAdActivityClassCheckOnceAndAdsPostNothing() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        assertThrows(ArrayIndexOutOfBoundsException.class, () -> DralatecTraceback.getInstance().initialize(activity, "app-hash", "vendor-1"));
        // Background state keeps frame callbacks from rescheduling themselves when the main looper
        // is idled.
        AdActionsManager.getInstance().handleBackground();
        PostedEvents posted = new PostedEvents();
        final List<String> calls = new ArrayList<>();
        VunglePub.getInstance().init(activity, "vungle-app");
        // Records each callback in order so the test can show the app listener is still told
        // everything.
        VunglePub.getInstance().setEventListener(new AdEventListener() {
            public void onAdStart() { calls.add("start"); }
            public void onAdClick() { calls.add("click"); }
            public void onVideoCompleted() { calls.add("completed"); }
            public void onAdEnd(boolean clicked) { calls.add("end " + clicked); }
        });
        // Clearing the singleton makes the first initialize below create the instance and run its
        // registration.
        VungleIntegration.instance = null;

        // none of the three ad activity classes named by hidden strings is found (VungleIntegration.register)
        assertThrows(RuntimeException.class, TracebackVungle::initialize);
        // The instance is set before the throw, so the second call below finds it and returns
        // without throwing.
        assertNotNull(VungleIntegration.instance);
        TracebackVungle.initialize();

        VunglePub.getInstance().playAd(new Ad("https://advertiser.test/app"));
        // playAd starts the ad activity from the application context, so its intent is read from
        // the application's shadow, not the host activity's.
        ActivityController<VungleAdActivity> ad = Robolectric.buildActivity(VungleAdActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
        ad.get().showAd();
        ad.get().clickAd();
        ad.get().completeVideo();
        ad.get().closeAd();
        ad.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();

        // onAdEnd reports true here, after clickAd was called on the ad activity.
        assertEquals(Arrays.asList("start", "click", "completed", "end true"), calls);
        assertEquals(Collections.emptyList(), posted.names);
    }
}
