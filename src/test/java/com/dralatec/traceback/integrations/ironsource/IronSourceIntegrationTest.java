/*
 * Checks, under Robolectric, that starting the IronSource integration twice leaves one kept setup
 * for the IronSource ad activity. It then checks that a full ad still reaches the app's own
 * listener while posting no generic event. Finally it checks that local events named with the
 * integration's separator and name are reposted as generic ad events that carry the integration
 * name and version. Kept setups are read back by installing a hook after the start. Posts are only
 * seen once the main looper is idled.
 */
package com.dralatec.traceback.integrations.ironsource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.dralatec.traceback.DralatecTraceback;
import com.dralatec.traceback.IntegrationUtils;
import com.dralatec.traceback.LocalEventConsts;
import com.dralatec.traceback.LocalEventManager;
import com.dralatec.traceback.integration.AdActionsManager;
import com.dralatec.traceback.integrations.PostedEvents;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.IronSourceAdActivity;
import com.ironsource.mediationsdk.IronSourceAdListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class IronSourceIntegrationTest {

    @Test
    public void startHandsTheAdActivityToViewTrackingAndRepostsItsEvents() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The test goes on after this expected throw, so it runs against whatever the start set up
        // before it stopped.
        assertThrows(ArrayIndexOutOfBoundsException.class, () -> DralatecTraceback.getInstance().initialize(activity, "app-hash", "vendor-1"));
        // Background state keeps frame callbacks from rescheduling themselves each time the main
        // looper is idled below.
        AdActionsManager.getInstance().handleBackground();
        // Collects the names and data of generic events posted from here on; posted.names stays
        // empty until something is reposted.
        PostedEvents posted = new PostedEvents();
        final List<String> calls = new ArrayList<>();
        IronSource.init(activity, "ironsource-app");
        // Records each callback with its placement, so the test can show the app listener still
        // hears every step once the integration is in place.
        IronSource.setAdListener(new IronSourceAdListener() {
            public void onAdOpened(String placement) { calls.add("opened " + placement); }
            public void onAdClicked(String placement) { calls.add("clicked " + placement); }
            public void onVideoCompleted(String placement) { calls.add("completed " + placement); }
            public void onAdClosed(String placement) { calls.add("closed " + placement); }
        });
        // Clearing the singleton makes the first initialize below take the creating path and the
        // second one the repeat path.
        IronSourceIntegration.instance = null;

        TracebackIronSource.initialize();
        TracebackIronSource.initialize();

        // the setup kept for the view tracking hook (the SDK start stopped before setting it): the ad activity and the name
        final List<JSONObject> setups = new ArrayList<>();
        // Installing a hook hands it the setups kept while no hook was set; only activity setups
        // are recorded here.
        IntegrationUtils.setListenerSetupHook(new IntegrationUtils.ListenerSetupHook() {
            public void setupActivityListener(JSONObject info) { setups.add(info); }
            public void setupDialogListener(JSONObject info) { }
            public void setupViewListeners(JSONObject info) { }
        });
        // Removes the hook again so nothing later calls into this test's list.
        IntegrationUtils.setListenerSetupHook(null);
        JSONObject setup = setups.get(setups.size() - 1);
        // The key name is not fixed by the test, so the first key is read and its value must be
        // the ad activity's class name.
        assertEquals(IronSourceAdActivity.class.getName(), setup.getString(setup.keys().next()));
        // Exactly one kept setup names the ad activity, although initialize ran twice.
        assertEquals(1, setups.stream().filter(s -> s.toString().contains(IronSourceAdActivity.class.getName())).count());

        // without a tracker, an ad shown, clicked, completed and closed posts nothing
        IronSource.showAd(activity, "main", "https://advertiser.test/app");
        // showAd starts the ad activity from the host activity, so its intent is taken from the
        // host's shadow and used to build and set up the ad activity.
        ActivityController<IronSourceAdActivity> ad = Robolectric.buildActivity(IronSourceAdActivity.class, shadowOf(activity).getNextStartedActivity()).setup();
        ad.get().showAd();
        ad.get().clickAd();
        ad.get().completeVideo();
        ad.get().closeAd();
        // Runs the rest of the ad activity's lifecycle so anything tied to pause, stop or destroy
        // also fires before the assertions.
        ad.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("opened main", "clicked main", "completed main", "closed main"), calls);
        assertEquals(Collections.emptyList(), posted.names);

        // what an activity tracker posts for it (BaseTracker: event + separator + tracker name) comes out generic
        String suffix = IronSourceIntegration.EVENT_SEPARATOR + IronSourceIntegration.INTEGRATION_NAME;
        LocalEventManager.post(LocalEventConsts.EVENT_INTG_AD_DISPLAYED + suffix, new JSONObject().put(LocalEventConsts.EVENT_KEY_AD_HASH, "h1"), activity);
        LocalEventManager.post(LocalEventConsts.EVENT_INTG_AD_CLICKED + suffix, new JSONObject(), activity);
        LocalEventManager.post(LocalEventConsts.EVENT_INTG_AD_CLOSED + suffix, new JSONObject(), activity);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("EVENT_AD_DISPLAYED", "EVENT_AD_CLICKED", "EVENT_AD_CLOSED"), posted.names);
        // The first posted entry is the display; it keeps the ad hash "h1" and gains the
        // integration name and version.
        JSONObject displayed = posted.data.get(0);
        assertEquals("h1", displayed.getString(LocalEventConsts.EVENT_KEY_AD_HASH));
        assertEquals(IronSourceIntegration.INTEGRATION_NAME, displayed.getString(LocalEventConsts.EVENT_KEY_INTEGRATION));
        assertEquals(TracebackIronSource.INTEGRATION_VERSION, displayed.getString(LocalEventConsts.EVENT_KEY_IV));
    }
}
