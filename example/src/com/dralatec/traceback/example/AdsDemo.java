package com.dralatec.traceback.example;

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
 * Ads shown the way an app shows them once it has started the integrations
 * (TracebackAdMob.initialize(), TracebackFacebookAN.initialize()); prints which SDK events get posted.
 * Call from an example Activity's onCreate: AdsDemo.run(System.out);
 */
public final class AdsDemo {

    private static final String[] NAMES = {"EVENT_AD_DISPLAYED", "EVENT_AD_CLICKED", "EVENT_AD_CLOSED",
            "EVENT_AD_REWARDED", "EVENT_VIDEO_STARTED", "EVENT_VIDEO_COMPLETED", "EVENT_VIDEO_SKIPPED"};
    private static final String[] EVENTS = {LocalEventConsts.EVENT_AD_DISPLAYED, LocalEventConsts.EVENT_AD_CLICKED,
            LocalEventConsts.EVENT_AD_CLOSED, LocalEventConsts.EVENT_AD_REWARDED, LocalEventConsts.EVENT_VIDEO_STARTED,
            LocalEventConsts.EVENT_VIDEO_COMPLETED, LocalEventConsts.EVENT_VIDEO_SKIPPED};

    public static void run(final PrintStream out) {
        for (int i = 0; i < EVENTS.length; i++) {
            final String name = NAMES[i];
            LocalEventManager.register(EVENTS[i], new LocalEvent() {
                @Override
                public void onEvent(JSONObject data, Object... params) {
                    out.println("ads:   posted " + name);
                }
            });
        }
        // a screen of the app's, shown, that holds its ads
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(screen);
        screen.setContentView(root);
        ShadowLooper.idleMainLooper();

        out.println("ads: Audience Network native ad shown, then clicked");
        NativeAd nativeAd = new NativeAd(screen, "demo-native");
        nativeAd.loadAd();
        TextView nativeView = new TextView(screen);
        nativeView.setText("A game you may like");
        root.addView(nativeView, new FrameLayout.LayoutParams(300, 200));
        ShadowLooper.idleMainLooper();
        nativeAd.registerViewForInteraction(nativeView);
        ShadowLooper.idleMainLooper();
        nativeView.performClick();
        ShadowLooper.idleMainLooper();

        out.println("ads: Audience Network banner shown, then clicked");
        AdView banner = new AdView(screen, "demo-banner");
        root.addView(banner, new FrameLayout.LayoutParams(320, 50));
        banner.loadAd("<html>banner</html>");
        ShadowLooper.idleMainLooper();
        banner.getChildAt(0).performClick();
        ShadowLooper.idleMainLooper();

        out.println("ads: AdMob rewarded video played to its end, then closed");
        RewardedVideoAd video = MobileAds.getRewardedVideoAdInstance(screen);
        video.loadAd("demo-unit", "coins", 5);
        video.show();
        ActivityController<AdActivity> player =
                Robolectric.buildActivity(AdActivity.class, shadowOf(screen.getApplication()).getNextStartedActivity()).setup();
        player.get().endVideo();
        player.pause().stop().destroy();
        ShadowLooper.idleMainLooper();
        out.println("ads: nothing posted for the banner and the video: they wait for the SDK's view trackers, which its start does not reach");
    }

    private AdsDemo() {
    }
}
