/*
 * Starts the traceback SDK, then the Unity Ads, Vungle and ironSource integrations in turn. For
 * each network it drives one ad by building the activity that the SDK's show call started and
 * calling its show, click, complete and close hooks. watch registers one listener per constant
 * name, and all of them append to one shared list; report idles the main looper, prints that list
 * and clears it, so each line lists only the events of the ad just run. start runs a start step
 * and prints whether it finished or which Throwable type stopped it, so one failed start does not
 * end the run. For each network, its own SDK init comes before its integration's initialize, and
 * both come before the ad is shown.
 */
package com.dralatec.example;

import android.app.Activity;
import android.os.Looper;

import com.dralatec.traceback.DralatecTraceback;
import com.dralatec.traceback.LocalEvent;
import com.dralatec.traceback.LocalEventConsts;
import com.dralatec.traceback.LocalEventManager;
import com.dralatec.traceback.integration.AdActionsManager;
import com.dralatec.traceback.integrations.ironsource.TracebackIronSource;
import com.dralatec.traceback.integrations.unityads.TracebackUnityAds;
import com.dralatec.traceback.integrations.vungle.TracebackVungle;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.IronSourceAdActivity;
import com.unity3d.ads.UnityAds;
import com.unity3d.ads.adunit.AdUnitActivity;
import com.vungle.publisher.Ad;
import com.vungle.publisher.VungleAdActivity;
import com.vungle.publisher.VunglePub;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static org.robolectric.Shadows.shadowOf;

/**
 * The ad-tracking SDK's Unity Ads, Vungle and ironSource integrations as an app starts them, over the
 * stand-in ad SDKs: an ad of each shown, clicked, completed and closed; prints the generic ad events
 * posted (by LocalEventConsts name) and where a start stopped (exception type only: the strings are hidden).
 * Called from the example Activity.
 */
public final class VideoAdNetworksDemo {

    public static void run(Activity activity, PrintStream out) {
        // All the listeners share one list. Each name is resolved against LocalEventConsts, so a
        // name with no such field stops the run with IllegalStateException before anything starts.
        // Events not named here are never recorded.
        List<String> posted = watch("EVENT_AD_DISPLAYED", "EVENT_IMP_EXTRA", "EVENT_AD_CLICKED", "EVENT_I_CLICKED",
                "EVENT_VIDEO_COMPLETED", "EVENT_AD_CLOSED");
        start(out, "traceback SDK", () -> DralatecTraceback.getInstance().initialize(activity, "demo-app", "demo-vendor"));
        // under Robolectric the SDK's frame loop never ends in the foreground; in the background it runs one frame
        AdActionsManager.getInstance().handleBackground();

        UnityAds.initialize(activity, "demo-game", null);
        start(out, "Unity Ads integration", TracebackUnityAds::initialize);
        UnityAds.show(activity, "rewardedVideo");
        // setup() runs create, start and resume with the intent that show() started.
        // getNextStartedActivity removes that intent, so each show is read exactly once.
        ActivityController<AdUnitActivity> unity = Robolectric.buildActivity(AdUnitActivity.class, shadowOf(activity).getNextStartedActivity()).setup();
        unity.get().startAd();
        unity.get().clickAd("https://advertiser.example/app");
        unity.get().finishAd(UnityAds.FinishState.COMPLETED);
        // Ending the lifecycle after closeAd leaves no ad activity resumed when the next network's
        // ad starts.
        unity.pause().stop().destroy();
        report(out, "Unity Ads ad", posted);

        VunglePub.getInstance().init(activity, "demo-vungle");
        start(out, "Vungle integration", TracebackVungle::initialize);
        VunglePub.getInstance().playAd(new Ad("https://advertiser.example/app"));
        ActivityController<VungleAdActivity> vungle = Robolectric.buildActivity(VungleAdActivity.class,
                shadowOf(activity.getApplication()).getNextStartedActivity()).setup();
        vungle.get().showAd();
        vungle.get().clickAd();
        vungle.get().completeVideo();
        vungle.get().closeAd();
        vungle.pause().stop().destroy();
        report(out, "Vungle ad", posted);

        IronSource.init(activity, "demo-ironsource");
        start(out, "ironSource integration", TracebackIronSource::initialize);
        IronSource.showAd(activity, "main", "https://advertiser.example/app");
        ActivityController<IronSourceAdActivity> ironSource = Robolectric.buildActivity(IronSourceAdActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup();
        ironSource.get().showAd();
        ironSource.get().clickAd();
        ironSource.get().completeVideo();
        ironSource.get().closeAd();
        ironSource.pause().stop().destroy();
        report(out, "ironSource ad", posted);
    }

    /**
     * Catches Throwable, not only Exception, so errors such as a missing class also print. For
     * example, a start that throws NullPointerException prints 'ads: Vungle integration stopped
     * (NullPointerException)'.
     */
    private static void start(PrintStream out, String what, Runnable start) {
        try {
            start.run();
            out.println("ads: " + what + " started");
        } catch (Throwable e) {
            out.println("ads: " + what + " stopped (" + e.getClass().getSimpleName() + ")");
        }
    }

    private static void report(PrintStream out, String what, List<String> posted) {
        // Runs what the main looper has queued first, so posts made through it reach the listeners
        // before the list is printed.
        shadowOf(Looper.getMainLooper()).idle();
        out.println("ads: " + what + " shown, clicked, completed, closed; events posted: " + posted);
        // Cleared in place, not replaced, because the listeners hold this same list; each report
        // thus shows only the ad just run.
        posted.clear();
    }

    private static List<String> watch(String... constants) {
        final List<String> posted = new ArrayList<>();
        for (final String constant : constants) {
            try {
                // Reads the public static constant by its name; get(null) works because the field
                // is static.
                LocalEventManager.register((String) LocalEventConsts.class.getField(constant).get(null), new LocalEvent() {
                    @Override
                    public void onEvent(JSONObject data, Object... objects) {
                        // Adds the constant's name, not its value, in posting order; an event
                        // posted twice appears twice.
                        posted.add(constant);
                    }
                });
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
        return posted;
    }
}
