/*
 * Runs the AdMob and Audience Network integrations against the ad SDK classes under Robolectric
 * and checks what they post on the LocalEventManager bus. listen() registers one handler per name
 * in EVENTS, recording names and data in parallel lists. It also pauses the choreographer so that
 * frames advance only with the clock, makes root the content view, and runs the SDK start up to
 * the exception it expects. Tests add ad views to root with shown(), step the looper with
 * frames(), and compare the posts with assertPosted. In this file only Audience Network native ads
 * produce posts; the banner, interstitial, AdMob native and rewarded flows post nothing. The app's
 * own listeners are checked to still receive their callbacks.
 */
package com.dralatec.traceback.integrations;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dralatec.traceback.Advertising;
import com.dralatec.traceback.DralatecTraceback;
import com.dralatec.traceback.LocalEvent;
import com.dralatec.traceback.LocalEventConsts;
import com.dralatec.traceback.LocalEventManager;
import com.dralatec.traceback.integrations.admob.TracebackAdMob;
import com.dralatec.traceback.integrations.facebookan.TracebackFacebookAN;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdView;
import com.facebook.ads.AudienceNetworkActivity;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.NativeAd;
import com.facebook.ads.internal.AdSdkVersion;
import com.google.android.gms.ads.AdActivity;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;

/**
 * The AdMob and Audience Network integrations from their starts, as an app shows its ads; what they
 * post is heard by handlers registered on the bus for the events they post.
 */
@RunWith(RobolectricTestRunner.class)
public class AdIntegrationsTest {

    /**
     * Every event the tests can see: a post under any other name never reaches names, so it would
     * pass unnoticed rather than fail an assertion.
     */
    private static final String[] EVENTS = {LocalEventConsts.EVENT_AD_DISPLAYED, LocalEventConsts.EVENT_AD_CLICKED,
            LocalEventConsts.EVENT_AD_CLOSED, LocalEventConsts.EVENT_AD_REWARDED, LocalEventConsts.EVENT_IMP_EXTRA,
            LocalEventConsts.EVENT_I_CLICKED, LocalEventConsts.EVENT_CLICK_EXTRA, LocalEventConsts.EVENT_VIDEO_STARTED,
            LocalEventConsts.EVENT_VIDEO_COMPLETED, LocalEventConsts.EVENT_VIDEO_SKIPPED,
            LocalEventConsts.EVENT_BROWSER_DISPLAYED, LocalEventConsts.EVENT_BROWSER_CLOSED};

    /**
     * names and posted stay parallel: index i of each describes the same post.
     */
    private final List<String> names = new ArrayList<>();
    private final List<JSONObject> posted = new ArrayList<>();
    private Activity activity;
    private FrameLayout root;

    @Before
    public void listen() {
        // Each handler captures its own loop name, so the recorded name is the exact String object
        // from EVENTS, which assertPosted compares by identity.
        for (final String name : EVENTS) {
            LocalEventManager.register(name, new LocalEvent() {
                @Override
                public void onEvent(JSONObject data, Object... params) {
                    names.add(name);
                    posted.add(data);
                }
            });
        }
        // frames come one per vsync as the clock moves: the SDK's frame loop re-posts itself each frame
        ShadowChoreographer.setPaused(true);
        // At 16 ms per frame, each 100 ms idle in frames() yields about six frames.
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        root = new FrameLayout(activity);
        // Ad views go into root through shown(), so they are attached to the window and laid out.
        activity.setContentView(root);
        // the app starts the SDK first: it keeps the app's context, then stops at its token (TrackerConfig.decodeConstant)
        assertThrows(ArrayIndexOutOfBoundsException.class,
                () -> DralatecTraceback.getInstance().initialize(activity, "app-hash", "vendor-1"));
    }

    @Test
    public void audienceNetworkPostsItsNativeAdsDisplayAndClickButNotBannerOrInterstitial() throws Exception {
        // Here the integration starts before any ad exists; the next test registers an ad first.
        TracebackFacebookAN.initialize();
        frames();
        CountingListener app = new CountingListener();
        NativeAd ad = new NativeAd(activity, "native-1");
        ad.setAdListener(app);
        ad.loadAd();
        View adView = shown(new TextView(activity));
        frames();

        // Registering the laid-out view leads to the display post once frames run; the click below
        // leads to the click post.
        ad.registerViewForInteraction(adView);
        frames();
        adView.performClick();
        frames();

        // Exactly two posts, display then click, in that order.
        assertPosted(LocalEventConsts.EVENT_AD_DISPLAYED, LocalEventConsts.EVENT_AD_CLICKED);
        for (JSONObject data : posted) {
            // The ad hash is the NativeAd's hashCode in lowercase hex, e.g. a hashCode of 255
            // gives "ff".
            assertEquals(Integer.toHexString(ad.hashCode()), data.getString(LocalEventConsts.EVENT_KEY_AD_HASH));
            assertEquals(Advertising.AdType.NATIVE.getValue(), data.getInt(LocalEventConsts.EVENT_KEY_AD_TYPE));
            assertEquals(AdSdkVersion.BUILD_VERSION, data.getString(LocalEventConsts.EVENT_KEY_SIV));
        }
        // The app's listener still got one click and one impression, so the integration passes SDK
        // callbacks on to it.
        assertEquals(1, app.clicks);
        assertEquals(1, app.impressions);

        // Banner and interstitial wait for the view trackers' EVENT_INTG_* events, which nothing posts:
        // the SDK start stopped before it set the trackers (IntegrationUtils' listener setup hook).
        names.clear();
        posted.clear();
        AdView banner = new AdView(activity, "banner-1");
        root.addView(banner, new FrameLayout.LayoutParams(320, 50));
        banner.loadAd("<html>banner</html>");
        frames();
        banner.getChildAt(0).performClick();
        InterstitialAd interstitial = new InterstitialAd(activity, "interstitial-1");
        interstitial.loadAd("<html>interstitial</html>");
        interstitial.show();
        // interstitial.show() starts AudienceNetworkActivity; its intent is taken from the shadow
        // and run through setup() so its web view exists to be clicked.
        ActivityController<AudienceNetworkActivity> screen =
                Robolectric.buildActivity(AudienceNetworkActivity.class, shadowOf(activity).getNextStartedActivity()).setup();
        webViewOf(screen.get()).performClick();
        // Tearing the screen down through pause, stop and destroy closes the interstitial the way
        // a dismissal would.
        screen.pause().stop().destroy();
        frames();
        // No names means exactly zero posts are expected.
        assertPosted();
    }

    @Test
    public void eachNativeAdIsTrackedOnceWhateverViewsItIsRegisteredOn() throws Exception {
        CountingListener app = new CountingListener();
        NativeAd first = new NativeAd(activity, "native-2");
        first.setAdListener(app);
        first.loadAd();
        View firstView = shown(new TextView(activity));
        // registered before the integration starts: its hook takes over the ads already registered
        first.registerViewForInteraction(firstView);
        TracebackFacebookAN.initialize();
        frames();
        NativeAd second = new NativeAd(activity, "native-3");
        second.loadAd();
        View otherView = shown(new TextView(activity));
        View secondView = shown(new TextView(activity));
        frames();

        // first is registered again on another view; its display has already been posted, so no
        // second display appears below.
        first.registerViewForInteraction(otherView);
        second.registerViewForInteraction(secondView);
        frames();
        otherView.performClick();
        frames();

        // One display per ad, then a single click; the hashes below put first, second and first in
        // that order.
        assertPosted(LocalEventConsts.EVENT_AD_DISPLAYED, LocalEventConsts.EVENT_AD_DISPLAYED, LocalEventConsts.EVENT_AD_CLICKED);
        assertEquals(Integer.toHexString(first.hashCode()), posted.get(0).getString(LocalEventConsts.EVENT_KEY_AD_HASH));
        assertEquals(Integer.toHexString(second.hashCode()), posted.get(1).getString(LocalEventConsts.EVENT_KEY_AD_HASH));
        assertEquals(Integer.toHexString(first.hashCode()), posted.get(2).getString(LocalEventConsts.EVENT_KEY_AD_HASH));
        // The click on the second view of first reaches the app's listener once.
        assertEquals(1, app.clicks);
    }

    @Test
    public void adMobStartsButItsNativeAndRewardedFlowsPostNothingWithoutTheViewTrackers() throws Exception {
        TracebackAdMob.initialize();
        NativeAppInstallAdView nativeView = new NativeAppInstallAdView(activity);
        Button callToAction = new Button(activity);
        nativeView.addView(callToAction, new FrameLayout.LayoutParams(200, 50));
        nativeView.setCallToActionView(callToAction);
        // The native ad's content is given as JSON with a single headline entry.
        nativeView.setNativeAd(new JSONObject().put("headline", "A game"));
        shown(nativeView);
        frames();
        callToAction.performClick();

        RewardedVideoAd video = MobileAds.getRewardedVideoAdInstance(activity);
        RewardedVideoAdListener app = new AppVideoListener();
        video.setRewardedVideoAdListener(app);
        video.loadAd("unit-1", "coins", 5);
        video.show();
        ActivityController<AdActivity> screen =
                Robolectric.buildActivity(AdActivity.class, shadowOf(activity.getApplication()).getNextStartedActivity()).setup();
        frames();
        webViewOf(screen.get()).performClick();
        // The video is ended before the screen is torn down, covering the full rewarded flow.
        screen.get().endVideo();
        screen.pause().stop().destroy();
        frames();

        // No EVENT_INTG_AD_DISPLAYED reaches RewardedVideoTracker, so the app's listener is never proxied.
        assertSame(app, video.getRewardedVideoAdListener());
        assertPosted();
    }

    private View shown(View view) {
        // A fixed 300 by 200 size gives the view nonzero bounds once laid out.
        root.addView(view, new FrameLayout.LayoutParams(300, 200));
        return view;
    }

    private static View webViewOf(Activity screen) {
        // Takes the content frame's first child and then its first child, where the ad activities
        // here keep their web view.
        return ((ViewGroup) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
    }

    private void assertPosted(String... expected) {
        // The count is checked first, so a missing or extra post fails before the per-index
        // identity checks run.
        assertEquals(expected.length, names.size());
        for (int i = 0; i < expected.length; i++) {
            assertSame(expected[i], names.get(i));
        }
    }

    /** Runs the main looper (layout, frames and the bus's deliveries) for a while. */
    private static void frames() {
        // Five 100 ms rounds advance 500 ms of fake clock, about 31 frames at 16 ms each, also
        // running the bus deliveries posted along the way.
        for (int i = 0; i < 5; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /**
     * Counts what the Audience Network SDK reports to the app, to show the integration's hook
     * still lets callbacks through.
     */
    private static final class CountingListener implements AdListener {
        int clicks;
        int impressions;

        @Override
        public void onError(Ad ad, AdError adError) {
        }

        @Override
        public void onAdLoaded(Ad ad) {
        }

        @Override
        public void onAdClicked(Ad ad) {
            clicks++;
        }

        @Override
        public void onLoggingImpression(Ad ad) {
            impressions++;
        }
    }

    /**
     * All callbacks are empty: only this object's identity matters, to show the integration never
     * replaced it.
     */
    private static final class AppVideoListener implements RewardedVideoAdListener {
        @Override
        public void onRewardedVideoAdLoaded() {
        }

        @Override
        public void onRewardedVideoAdOpened() {
        }

        @Override
        public void onRewardedVideoStarted() {
        }

        @Override
        public void onRewardedVideoAdClosed() {
        }

        @Override
        public void onRewarded(RewardItem reward) {
        }

        @Override
        public void onRewardedVideoAdLeftApplication() {
        }

        @Override
        public void onRewardedVideoAdFailedToLoad(int errorCode) {
        }
    }
}
