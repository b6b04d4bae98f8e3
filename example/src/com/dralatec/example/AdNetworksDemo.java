/*
 * The ad-network integrations' part of the example: Chartboost and AppLovin started the way an app
 * starts them, over the stand-in SDKs in stubs/. Prints which bus events the integrations posted,
 * by constant name (their data is keyed by hidden strings, so it is not printed).
 */
package com.dralatec.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.chartboost.sdk.CBImpressionActivity;
import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.ChartboostDelegate;
import com.dralatec.traceback.LocalEvent;
import com.dralatec.traceback.LocalEventConsts;
import com.dralatec.traceback.LocalEventManager;
import com.dralatec.traceback.integrations.applovin.TracebackAppLovin;
import com.dralatec.traceback.integrations.chartboost.TracebackChartboost;

import java.io.PrintStream;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

public final class AdNetworksDemo {

    public static void run(Activity activity, final PrintStream out) throws Exception {
        for (final String name : new String[]{"EVENT_START_DISPLAY_TIMER", "EVENT_AD_DISPLAYED", "EVENT_AD_CLICKED",
                "EVENT_VIDEO_COMPLETED", "EVENT_AD_CLOSED"}) {
            LocalEventManager.register((String) LocalEventConsts.class.getField(name).get(null), new LocalEvent() {
                @Override
                public void onEvent(JSONObject data, Object... objects) {
                    out.println("ad networks: posted " + name);
                }
            });
        }

        Chartboost.startWithAppId(activity, "demo-app", "demo-signature");
        Chartboost.setDelegate(new ChartboostDelegate() {
            @Override
            public void didCompleteRewardedVideo(String location, int reward) {
                out.println("ad networks: the app's Chartboost delegate got a reward of " + reward + " at " + location);
            }
        });
        TracebackChartboost.initialize(activity);
        Chartboost.showRewardedVideo("Level end");
        CBImpressionActivity video = Robolectric.buildActivity(CBImpressionActivity.class,
                shadowOf(activity.getApplication()).getNextStartedActivity()).setup().get();
        video.showAd();
        video.clickAd();
        video.completeVideo(10);
        video.closeAd();
        ShadowLooper.idleMainLooper();

        // AppLovin's hooks are set when the core posts an ad activity's creation; the core's own
        // strings are hidden (empty tables), so it posts none and AppLovin's ads go untracked here.
        TracebackAppLovin.initialize();
        out.println("ad networks: AppLovin integration started");
    }
}
