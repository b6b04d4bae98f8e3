/*
 * Checks the AppLovin integration against a full-screen ad activity. open() builds the dialog with
 * the app's click, playback and reward listeners, starts the ad activity, posts
 * EVENT_ACTIVITY_CREATED for it by hand, lets the bus deliver, and then shows the ad. An
 * EventRecorder collects the bus posts, and app collects what the app's listeners hear, so each
 * step is checked on both sides. A regular interstitial yields one post each for video start,
 * reward and click, and then completion; an incentivized ad yields only the video start here.
 */
package com.dralatec.traceback.integrations.applovin;

import static com.dralatec.traceback.LocalEventConsts.EVENT_AD_CLICKED;
import static com.dralatec.traceback.LocalEventConsts.EVENT_AD_CLOSED;
import static com.dralatec.traceback.LocalEventConsts.EVENT_AD_DISPLAYED;
import static com.dralatec.traceback.LocalEventConsts.EVENT_AD_REWARDED;
import static com.dralatec.traceback.LocalEventConsts.EVENT_IMP_EXTRA;
import static com.dralatec.traceback.LocalEventConsts.EVENT_KEY_AD_HASH;
import static com.dralatec.traceback.LocalEventConsts.EVENT_KEY_AD_TYPE;
import static com.dralatec.traceback.LocalEventConsts.EVENT_VIDEO_COMPLETED;
import static com.dralatec.traceback.LocalEventConsts.EVENT_VIDEO_STARTED;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.applovin.adview.AppLovinInterstitialActivity;
import com.applovin.adview.AppLovinInterstitialAdDialog;
import com.applovin.impl.sdk.AppLovinAdImpl;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdRewardListener;
import com.applovin.sdk.AppLovinAdSize;
import com.applovin.sdk.AppLovinAdType;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;
import com.dralatec.traceback.Advertising.AdType;
import com.dralatec.traceback.LocalEventConsts;
import com.dralatec.traceback.LocalEventManager;
import com.dralatec.traceback.integrations.EventRecorder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppLovinIntegrationTest {

    /**
     * What the app's own listeners heard, in order; cleared between the two ads.
     */
    private final List<String> app = new ArrayList<>();

    @Test
    public void interstitialPostsVideoRewardAndClickOnceEachAndTheAppStillHearsThem() throws Exception {
        EventRecorder events = new EventRecorder(EVENT_AD_DISPLAYED, EVENT_IMP_EXTRA, EVENT_AD_CLICKED, EVENT_AD_CLOSED,
                EVENT_VIDEO_STARTED, EVENT_VIDEO_COMPLETED, EVENT_AD_REWARDED);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TracebackAppLovin.initialize();
        // Calling initialize a second time still yields only one post per step below.
        TracebackAppLovin.initialize();

        // A regular interstitial, id 101, with a click URL, so its click is posted directly.
        AppLovinAd ad = new AppLovinAdImpl(101, AppLovinAdSize.INTERSTITIAL, AppLovinAdType.REGULAR, true, "https://ads.test/c/101");
        AppLovinInterstitialActivity shown = open(activity, ad);
        shown.playVideo();
        shown.verifyReward(new HashMap<>());
        // The reward is verified twice: the app hears both, but only one EVENT_AD_REWARDED is
        // posted.
        shown.verifyReward(new HashMap<>());
        shown.clickAd();
        assertEquals(asList(EVENT_VIDEO_STARTED, EVENT_AD_REWARDED, EVENT_AD_CLICKED), events.take());
        // Copied now because the next take() replaces events.taken.
        List<JSONObject> posted = new ArrayList<>(events.taken);
        // Ending at 100 percent posts completion; the app sees "ended 100.0" because percentViewed
        // is a double.
        shown.endVideo(100);
        assertEquals(asList(EVENT_VIDEO_COMPLETED), events.take());
        posted.addAll(events.taken);
        // All four posts carry the interstitial type and the ad's hashCode in lowercase hex.
        for (JSONObject data : posted) {
            assertEquals(AdType.INTERSTITIAL.getValue(), data.getInt(EVENT_KEY_AD_TYPE));
            assertEquals(Integer.toHexString(ad.hashCode()), data.getString(EVENT_KEY_AD_HASH));
        }
        assertEquals(asList("began", "reward", "reward", "clicked", "ended 100.0"), app);

        // A rewarded video: its click is left to the click-URL path, a partly watched video is not completed.
        app.clear();
        shown = open(activity, new AppLovinAdImpl(102, AppLovinAdSize.INTERSTITIAL, AppLovinAdType.INCENTIVIZED, true, null));
        shown.playVideo();
        shown.clickAd();
        shown.endVideo(40);
        // Only the start is posted: no click, and no completion at 40 percent.
        assertEquals(asList(EVENT_VIDEO_STARTED), events.take());
        // An incentivized ad is reported as the rewarded-video type.
        assertEquals(AdType.REWARDED_VIDEO.getValue(), events.taken.get(0).getInt(EVENT_KEY_AD_TYPE));
        assertEquals(asList("began", "clicked", "ended 40.0"), app);
    }

    /** The app shows the ad full screen with its own listeners; returns the ad's activity once created. */
    private AppLovinInterstitialActivity open(Activity activity, AppLovinAd ad) {
        AppLovinInterstitialAdDialog dialog = new AppLovinInterstitialAdDialog(activity);
        dialog.setAdClickListener(clicked -> app.add("clicked"));
        dialog.setAdVideoPlaybackListener(new AppLovinAdVideoPlaybackListener() {
            @Override
            public void videoPlaybackBegan(AppLovinAd played) {
                app.add("began");
            }

            @Override
            public void videoPlaybackEnded(AppLovinAd played, double percentViewed, boolean fullyWatched) {
                app.add("ended " + percentViewed);
            }
        });
        // Shown under the "main" placement, with a reward listener that records only verified
        // rewards.
        dialog.showAndRender(ad, "main", new AppLovinAdRewardListener() {
            @Override
            public void userRewardVerified(AppLovinAd rewarded, Map response) {
                app.add("reward");
            }

            @Override
            public void userOverQuota(AppLovinAd rewarded, Map response) {
            }

            @Override
            public void userRewardRejected(AppLovinAd rewarded, Map response) {
            }

            @Override
            public void validationRequestFailed(AppLovinAd rewarded, int errorCode) {
            }

            @Override
            public void userDeclinedToViewAd(AppLovinAd rewarded) {
            }
        });
        // The dialog started the ad activity; its intent is taken from the shadow and built
        // through setup().
        AppLovinInterstitialActivity shown = Robolectric.buildActivity(AppLovinInterstitialActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        // What ActivityTracker posts for each created activity; it stops at its own (empty) string table first.
        LocalEventManager.post(LocalEventConsts.EVENT_ACTIVITY_CREATED, new JSONObject(), shown);
        // The bus delivers on the main looper, so idling here lets the integration handle the
        // created activity before showAd() runs.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        shown.showAd();
        return shown;
    }
}
