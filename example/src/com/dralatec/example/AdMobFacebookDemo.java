/*
 * Registers a bus listener for each of seven ad and video event constants, and each listener
 * prints that constant's label when the event is posted. It then drives three ads on a blank
 * Robolectric activity: a native ad bound to a TextView and clicked, a banner loaded and its first
 * child clicked, and a rewarded video shown, ended and taken through its player's lifecycle. The
 * main looper is idled after each step, so work queued on it runs before the next step prints. The
 * caller's activity is used only to get the rewarded video instance.
 */
package com.dralatec.example;

import android.app.Activity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dralatec.traceback.LocalEvent;
import com.dralatec.traceback.LocalEventConsts;
import com.dralatec.traceback.LocalEventManager;
import com.facebook.ads.AdView;
import com.facebook.ads.NativeAd;
import com.google.android.gms.ads.AdActivity;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardedVideoAd;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.PrintStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * AdMob and Audience Network ads shown the way an app shows them once it has started their
 * integrations (TracebackAdMob.initialize(), TracebackFacebookAN.initialize()). Prints which bus events
 * the integrations posted, by constant name (their data is keyed by hidden strings, so it is not printed).
 * Call from an example Activity's onCreate after the starts: AdMobFacebookDemo.run(this, out);
 */
public final class AdMobFacebookDemo {

    /**
     * Parallel to EVENTS: the label at index i is printed for the constant at index i, so both
     * arrays must keep the same length and order.
     */
    private static final String[] NAMES = {"EVENT_AD_DISPLAYED", "EVENT_AD_CLICKED", "EVENT_AD_CLOSED",
            "EVENT_AD_REWARDED", "EVENT_VIDEO_STARTED", "EVENT_VIDEO_COMPLETED", "EVENT_VIDEO_SKIPPED"};
    private static final String[] EVENTS = {LocalEventConsts.EVENT_AD_DISPLAYED, LocalEventConsts.EVENT_AD_CLICKED,
            LocalEventConsts.EVENT_AD_CLOSED, LocalEventConsts.EVENT_AD_REWARDED, LocalEventConsts.EVENT_VIDEO_STARTED,
            LocalEventConsts.EVENT_VIDEO_COMPLETED, LocalEventConsts.EVENT_VIDEO_SKIPPED};

    public static void run(Activity activity, final PrintStream out) {
        for (int i = 0; i < EVENTS.length; i++) {
            // Copied to a final local so each anonymous listener keeps its own label; the loop
            // index itself cannot be captured.
            final String name = NAMES[i];
            LocalEventManager.register(EVENTS[i], new LocalEvent() {
                @Override
                public void onEvent(JSONObject data, Object... params) {
                    out.println("admob, audience network:   posted " + name);
                }
            });
        }
        // a screen of the app's that is on view (the caller is still in onCreate) to hold the ads
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        // Setting the frame as content attaches every ad view added below to the screen's window.
        FrameLayout root = new FrameLayout(screen);
        screen.setContentView(root);
        ShadowLooper.idleMainLooper();

        out.println("admob, audience network: Audience Network native ad shown, then clicked");
        NativeAd nativeAd = new NativeAd(screen, "demo-native");
        nativeAd.loadAd();
        TextView nativeView = new TextView(screen);
        nativeView.setText("A game you may like");
        // The fixed 300 by 200 size gives the view an area once it is laid out.
        root.addView(nativeView, new FrameLayout.LayoutParams(300, 200));
        ShadowLooper.idleMainLooper();
        // Registered only after the idle above, so the view is laid out and attached when the ad
        // binds to it.
        nativeAd.registerViewForInteraction(nativeView);
        ShadowLooper.idleMainLooper();
        nativeView.performClick();
        ShadowLooper.idleMainLooper();

        out.println("admob, audience network: Audience Network banner shown, then clicked");
        AdView banner = new AdView(screen, "demo-banner");
        root.addView(banner, new FrameLayout.LayoutParams(320, 50));
        banner.loadAd("<html>banner</html>");
        ShadowLooper.idleMainLooper();
        // Assumes loadAd gave the banner at least one child: getChildAt(0) returns null otherwise
        // and the click would throw.
        banner.getChildAt(0).performClick();
        ShadowLooper.idleMainLooper();

        out.println("admob, audience network: AdMob rewarded video played to its end, then closed");
        RewardedVideoAd video = MobileAds.getRewardedVideoAdInstance(activity);
        video.loadAd("demo-unit", "coins", 5);
        video.show();
        // show() starts the player, and building AdActivity from the intent it recorded gives the
        // player the same extras. getNextStartedActivity also removes that intent from the queue.
        ActivityController<AdActivity> player =
                Robolectric.buildActivity(AdActivity.class, shadowOf(screen.getApplication()).getNextStartedActivity()).setup();
        player.get().endVideo();
        // Runs the player's remaining lifecycle in Android's order after the video ends, then
        // idles so anything those steps queued on the main looper runs before the last line
        // prints.
        player.pause().stop().destroy();
        ShadowLooper.idleMainLooper();
        out.println("admob, audience network: nothing posted for the banner and the video: they wait for the SDK's view trackers, which its start does not reach");
    }

    private AdMobFacebookDemo() {
    }
}
