/*
 * Watches AppLovin ads shown full-screen in an interstitial activity, in a dialog web view, or as
 * banners, and reports their display, click, close, impression, video and reward moments to
 * LocalEventManager as JSON payloads built by buildAdData. setup creates the single instance,
 * installs three listener descriptors through IntegrationUtils, and registers AppLovinEvents
 * handlers under matching event names; the on-prefixed instance methods process those inputs.
 * Inner wrapper classes replace the SDK's own listeners through reflection, record the event, and
 * then forward to the listener they replaced. All paths share mutable fields (currentAd, webAd,
 * flags, pending and saved extras), so order matters. A display must be recorded before
 * impressions, clicks and closes carry its saved extras, and each close path clears the state for
 * the next ad.
 */
package com.dralatec.traceback.integrations.applovin;

import android.app.Activity;
import android.os.Handler;
import android.text.TextUtils;
import android.webkit.WebView;

import com.applovin.adview.AdViewController;
import com.applovin.adview.AppLovinAdView;
import com.applovin.adview.AppLovinInterstitialActivity;
import com.applovin.adview.AppLovinInterstitialAdDialog;
import com.applovin.impl.sdk.AppLovinAdServiceImpl;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdRewardListener;
import com.applovin.sdk.AppLovinAdSize;
import com.applovin.sdk.AppLovinAdType;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;
import com.applovin.sdk.AppLovinSdk;
import com.dralatec.traceback.Advertising;
import com.dralatec.traceback.IntegrationUtils;
import com.dralatec.traceback.LocalEventConsts;
import com.dralatec.traceback.LocalEventManager;
import com.dralatec.traceback.LogUtils;
import com.dralatec.traceback.SafeRunnable;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.net.URI;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings({"UnusedDeclaration"})
class AppLovinIntegration {
    // Holds the single instance; it stays null until setup runs and is never replaced afterwards.
    static AppLovinIntegration instance;

    // Signed byte table read by decode. Single entries are also passed directly as decode
    // arguments, so editing any byte can change several strings at once.
    static final byte[] encodedStrings = {92, -7, -72, -26, 10, -29, 27, -12, 1, 1, 7, -9, 8, 5, -22, 16, -83, 83, -19, -28, 29, 14, -50, 40, -4, -7, 7, -23, 28, -7, -77, 28, -30, 69, 14, -8, -12, 16, -12, 5, -2, -71, 0, -10, 90, -92, -1, 85, -22, 16, -83, 83, -20, 5, 11, -84, 28, -30, 67, 10, -13, 17, -9, -9, 8, 5, -71, 51, 12, -12, 20, -76, 56, -3, 14, -48, 38, -8, 7, -9, 8, 5, -2, -50, 54, -38, 12, 5, -26, 18, 11, -9, -62, -2, 57, -59, 1, 17, -28, -1, 69, 8, 2, -83, 7, 77, -22, 16, -83, 72, -74, 28, -30, 15, 10, -28, 72, -74, 27, -29, 83, -20, 5, 11, -70, 61, -8, 8, -8, 12, -13, -46, -28, 72, -63, -1, -3, -10, 90, -92, -1, -1, -1, 72, -4, -71, 7, 75, -20, 5, 11, -25, 13, -13, -48, 57, 9, -14, 0, -71, 5, -1, -7, 0, 82, -20, 5, 11, -25, 13, -13, -48, 57, 9, -14, 0, -57, 58, 4, -12, 8, 8, -18, 0, 13, -76, -2, 57, 14, -1, -5, 2, 6, -14, 4, -65, 52, 11, -3, -63, 63, 0, 3, -6, 5, -2, -8, 1, -14, 6, 2, -8, -63, 1, -1, -10, 90, -92, -1, -1, -1, -1, -1, 81, -14, 14, 0, -4, -5, -79, 83, -20, 5, 11, -25, 13, -13, -48, 57, 9, -14, 0, -44, -28, -1, -1, -1, 92, -94, -1, 92, -1, -67, 56, -3, 6, -90, 90, -115, 106, -19, -26, 35, 2, -45, 28, 18, -20, -66, 28, -30, 90, -115, 22, -1, 6, 46, -1, -37, 34, 6, -14, 4, -38, 36, 5, -16, 12, 0, 0, -12, 10, -12, -9, 10, -41, 36, -9, 10, 2, -9, 4, -9, 10, 2, -9, -72, 64, 2, -69, 66, 8, -4, -7, 7, -7, -2, 4, -9, 10, 2, -9, -72, 64, 2, -69, 66, 8, 2, 3, -15, -2, 44, -1, -4, 2, -83, 81, -14, 10, -5, -12, 1, 5, 4, -8, -72, 75, -4, 9, 0, -16, 8, -10, 12, 0, -58, -27, 44, -1, -4, 2, -83, 81, -14, 10, -5, -12, 1, 5, 4, -8, -72, 64, 2, -69, 81, -14, 17, -23, 16, -15, -69, 75, -4, 9, 0, -16, 8, -10, 12, -57, -27, 14, -1, -5, 2, 6, -14, 4, -53, -12, -1, 51, 11, -3, -64, 50, 14, -1, -5, 2, 6, -14, 4, -65, 68, -16, 6, -61, 49, 2, 14, -15, 12, 3, -14, -7, 1, -55, 53, 18, -9, -16, 12, -11, -6, 1, 2, 46, -1, -37, 34, 6, -14, 4, -45, 30, 12, -1, -10, 12, 11, -1, -5, 2, -58, -12, -1, 49, 17, -1, -15, 14, -2, -70, 50, 14, -1, -5, 2, 6, -14, 4, -65, 52, 11, -3, -63, 63, 0, 3, -6, 5, -2, -5, -16, 5, -3, -18, 12, 0, -11, 5, -2, 14, -1, -5, 2, 6, -14, 4, -65, 52, 11, -3, -5, -1, -3, -2, -12, -34, 51, 29, -18, 1, 1, -4, -2, 1, 7, -43, 46, -1, -37, 34, 6, -14, 4, 12, -14, 10, -36, 41, -30, 18, -6, 0, 9, 44, -1, -4, 2, -83, 70, -3, 14, -1, -12, 4, -8, -72, 72, 3, 2, -44, 50, -5, -3, -18, -66, 69, 11, -4, -3, -78, 32, 46, -1, -37, 34, 6, -14, 4, -46, 34, 0, -2, -10, 11, -1, -5, -55, -12, -1, 49, 14, -1, -5, 2, 6, -14, 4, -65, 52, 11, -3, -63, 63, 0, 3, -6, 5, -2, -8, 1, -14, 6, 2, -8, -8, 25, -27, 83, -19, -28, 29, 14, -50, 40, -4, -7, 7, -23, 28, -7, -69, 0, 14, -1, -5, 2, 6, -14, 4, 44, -1, -4, 2, -83, 70, -3, 14, -1, -12, 4, -8, -72, 32, 46, -1, -37, 34, 6, -14, 4, -46, 34, -69, 69, 11, -4, -3, -78, 67, 4, -9, 10, 2, -9, -72, 54, 13, -4, -13, 18, -5, 17, -62, -27, -5, 1, -3, 2, 4, 2, -36, 33, 16, -12, 12, -14, 10, 4, -44, 18, 11, -9, -94, 66, -3, 18, -18, 4, -73, 7, 60, -61, -10, 90, 1, 60, -12, 19, -8, -12, 4, -58, 43, 11, -8, -2, 46, -1, -5, 2, 6, -14, 4, -71, 2, -69, 66, 8, -4, -7, 7, -7, -2, -3, -15, -15, 13, -4, -13, 18, -5, 17, -53, 40, -4, -5, 8, 5, 14, -1, -5, 2, 6, -14, 4, -53, -12, -1, 51, 11, -3, -64, 50, 14, -1, -5, 2, 6, -14, 4, -65, 68, -16, 6, 44, -1, -4, 2, -83, 70, -3, 14, -1, -12, 4, -8, -72, 64, 2, -69, 67, 4, -9, 10, 2, -9, -46, -27, 44, -1, -4, 2, -83, 81, -14, 10, -5, -12, 1, 5, 4, -8, -72, 66, 8, -4, -7, 7, -76, 75, -4, 9, 0, -16, 8, -10, 12, -57, -27, 44, -1, -4, 2, -57, -27, 4, 5, -16, 1, 10, -18, 18, -12, 5, -2, -36, 25, 19, 49, 2, 14, -15, 12, 3, -14, -7, 1, -55, 51, 11, -2, 5, -3, -18, 1, 16, -22, 1, 2, 2, -15, 18, -5, 17, -53, 40, -12, 17, -1, -38, 18, 11, -9, -3, 7, -10, 0, 7, -55, 46, -51, 48, 7, -65, 49, 2, 14, -15, 12, 3, -14, -7, 1, -55, 53, 18, -9, -16, 12, -11, -6, 1, 2, 44, -1, -4, 2, -83, 70, -3, 14, -1, -12, 4, -8, -72, 32, 34, -15, 18, -5, 17, -53, 43, -2, 5, -3, -4, -4, -1, -8, 12, -83, 69, 11, -4, -3, -78, 64, 2, -15, 18, -5, 17, -62, -27, 14, -1, -5, 2, 6, -14, 4, -53, -12, -1, 51, 11, -3, -64, 50, 14, -1, -5, 2, 6, -14, 4, -65, 68, -16, 6, -61, 49, 2, 14, -15, 12, 3, -14, -7, 1, -55, 51, 11, -2, 5, -3, -18, 1, 16, -22, 1, 2, 44, -1, -4, 2, -83, 66, 14, -14, -5, 18, -12, 4, -8, -72, 68, 16, -18, 8, 5, -85, 73, 8, -5, -2, -53, -27, -1, 10, -44, 34, -18, 21, 16, -22, 44, -1, -4, 2, -83, 81, -14, 10, -5, -12, 1, 5, 4, -8, -72, 85, -14, -6, 0, 9, -80, 79, -5, -12, 23, -24, -2, 1, 7, -76, 75, -4, 9, 0, -16, 8, -10, 12, -57, -27, 9, -14, 0, -42, -28, 8, -32, 26, -39, 36, -5, -6, -3, 16, 115, -67, -14, -5, 17, -53, 40, -12, 17, -1, -38, 18, 11, -9, 46, -1, -37, 34, 6, -14, 4, -38, 36, 5, -16, 12, 0, 0, -12, 10, -12, -9, 10, -44, 33, 16, -12, 12, -14, 10, 4, 44, -1, -4, 2, -83, 70, -3, 14, -1, -12, 4, -8, -72, 79, -5, -12, 1, 1, 7, -9, 8, 5, -59, -27, 10, -44, 34, -28, 26, 6, -10, -1, 44, -1, -4, 2, -83, 66, 14, -14, -5, 18, -12, 4, -8, -72, 82, -15, 14, 0, -6, -81, 79, -16, 16, -18, 11, 5, -58, -27, 2, -15, 18, -5, 17, -40, 16, 1, 7, -11, 5, -3, 4, -9, 10, 2, -9, -72, 64, 2, -69, 67, 4, 9, -4, -5, -12, 23, -21, -2, -8, -4, 2, 0, 7, -10, 11, -3, -64, 50, 14, -1, -5, 2, 6, -14, 4, -65, 2, -69, 66, 8, 2, 3, -15, -2, 8, -4, -7, 7, -13, 21, -4, -7, 46, -1, -5, 2, 6, -14, 4, 2, -6, 9, -6, 2, -69, 67, 4, 9, -4, -5, -12, 23, -21, -2, 8, -4, -7, 7, -40, 32, 13, 0, -12, 4, -14, 18, -12, 5, -2, -26, 28, -7, -48, 11, -8, -2, 14, -1, -5, 2, 6, -14, 4, -65, 52, 11, -3, -63, 63, 0, 3, -6, 5, -2, -8, 1, -14, 6, 2, -8, 10, -44, 34, -17, 36, -10, -12};

    // Mutable seed used in arithmetic for decode arguments: keySeed - 5 is 86, keySeed + 2 is 93,
    // keySeed | 0x80 is 219 and keySeed | 0xa0 is 251. Changing it changes every string derived
    // from it.
    private static int keySeed = 91;

    // Built once in the static initializer and stored under the same key in all three listener
    // descriptors.
    private static final String destinationKey;

    // Impression data waiting for an ad to attach to. It is filled by findClickUrl or
    // onDisplayedExtra, and cleared when postImpression schedules it or when any close path runs.
    JSONObject pendingEventData;
    // Copy of the last impression payload without its timestamp. It is set asynchronously inside
    // postImpression and merged into click, close and video-complete events. Each new display
    // resets it to null so a previous ad's data is not reused.
    JSONObject clickExtras;
    // Ad of the current full-screen activity flow. While it is non-null, resetState will post a
    // close event, and onDisplayedExtra attaches impressions to it.
    AppLovinAd currentAd;
    // Limits the rewarded event to one per ad; only resetState clears it.
    private boolean rewardGranted;
    // True from a reported dialog display until its close. Dialog clicks and closes are ignored
    // while it is false.
    boolean dialogShown;
    // True while an interstitial activity is up, set in onActivityCreated. It blocks
    // onDialogDisplayed from reporting the same ad a second time as a dialog.
    boolean adShown;
    // Millisecond time of the last activity display. A non-zero value means that display has not
    // yet been reported; onAdDisplayed reports it once and sets the value back to 0.
    long displayTimestamp;
    // Set when a web click is reported. While true, ClickListenerWrapper does not post its own
    // click. It is reset on each activity display and each video start.
    boolean clicked;
    // Ad read from the dialog web view. It is the fallback target for impressions when no activity
    // ad is current.
    AppLovinAd webAd;
    // True once an impression has been scheduled for the current ad. It stops a second
    // postImpression and keeps findClickUrl from overwriting pendingEventData.
    boolean impressionPending;
    // First String field read from the dialog or ad view controller. buildAdData reports it for
    // non-banner ads and falls back to a fixed string when it is null.
    String adIdentifier;
    // URLs accepted in roughly the last 100 ms, used to drop duplicate clicks. Access is guarded
    // by the instance lock.
    private HashSet recentUrls = new HashSet();
    // Last reported ad id per banner web view. The weak keys let discarded views be collected
    // without explicit removal.
    WeakHashMap<WebView, String> bannerAdIds = new WeakHashMap<>();

    static {
        // Builds destinationKey from five pieces joined in a fixed order; the middle piece is the
        // shared destination URL constant.
        byte firstKey = (byte) encodedStrings[10];
        short firstLength = (short) encodedStrings[42];
        String first = decode(firstKey, firstLength, (short) (firstLength | 0x525));
        String destination = LocalEventConsts.EVENT_KEY_DESTINATION_URL;
        // keySeed - 5 gives 86 as the offset argument.
        String second = decode((byte) (keySeed - 5), 244, (short) 721);
        String third = decode((byte) (encodedStrings[1098] + 1), 260, (short) 233);
        byte lastKey = (byte) encodedStrings[42];
        // The last length argument is the table byte ORed with 0xf9, so it depends on a byte that
        // was already read above.
        destinationKey = first + destination + second + third + decode(lastKey, (short) (lastKey | 0xf9), (short) 633);
    }

    static void setup() {
        // The null check makes repeated setup calls do nothing, so listeners and handlers are
        // registered only once.
        if (instance == null) {
            instance = new AppLovinIntegration();

            // The activity descriptor and the four registrations below share a suffix. The
            // descriptor's value at key position two must equal the final decoded suffix in these
            // event names (offset 235, position keySeed | 0x80) for the handlers to match.
            IntegrationUtils.setupActivityListener(buildActivityInfo());
            LocalEventManager.register(LocalEventConsts.EVENT_INTG_AD_DISPLAYED + decode((byte) encodedStrings[58], 262, (short) 456) + decode((byte) encodedStrings[706], 235, (short) (keySeed | 0x80)), new AppLovinEvents.ActivityDisplayedHandler());
            LocalEventManager.register(LocalEventConsts.EVENT_INTG_AD_DISPLAYED_EXTRA + decode((byte) encodedStrings[58], 262, (short) 456) + decode((byte) encodedStrings[706], 235, (short) (keySeed | 0x80)), new AppLovinEvents.ActivityDisplayedExtraHandler());
            LocalEventManager.register(LocalEventConsts.EVENT_INTG_AD_CLICKED + decode((byte) encodedStrings[58], 262, (short) 456) + decode((byte) encodedStrings[706], 235, (short) (keySeed | 0x80)), new AppLovinEvents.ActivityClickedHandler());
            LocalEventManager.register(LocalEventConsts.EVENT_INTG_AD_CLOSED + decode((byte) encodedStrings[58], 262, (short) 456) + decode((byte) encodedStrings[706], 235, (short) (keySeed | 0x80)), new AppLovinEvents.ActivityClosedHandler());

            // Activity creation is a global event, registered without a suffix, and is handled by
            // onActivityCreated.
            LocalEventManager.register(LocalEventConsts.EVENT_ACTIVITY_CREATED, new AppLovinEvents.ActivityCreatedHandler());

            // Dialog flow uses the suffix decoded at length 237, position 1055, which must match
            // the value placed by buildDialogInfo.
            IntegrationUtils.setupDialogListener(buildDialogInfo());
            LocalEventManager.register(LocalEventConsts.EVENT_INTG_AD_DISPLAYED + decode((byte) encodedStrings[58], 262, (short) 456) + decode((byte) encodedStrings[706], 237, (short) 1055), new AppLovinEvents.DialogDisplayedHandler());
            LocalEventManager.register(LocalEventConsts.EVENT_INTG_AD_DISPLAYED_EXTRA + decode((byte) encodedStrings[58], 262, (short) 456) + decode((byte) encodedStrings[706], 237, (short) 1055), new AppLovinEvents.DialogDisplayedExtraHandler());
            LocalEventManager.register(LocalEventConsts.EVENT_INTG_AD_CLICKED + decode((byte) encodedStrings[58], 262, (short) 456) + decode((byte) encodedStrings[706], 237, (short) 1055), new AppLovinEvents.DialogClickedHandler());
            LocalEventManager.register(LocalEventConsts.EVENT_INTG_AD_CLOSED + decode((byte) encodedStrings[58], 262, (short) 456) + decode((byte) encodedStrings[706], 237, (short) 1055), new AppLovinEvents.DialogClosedHandler());

            // Banner flow registers only display and click, under the suffix at length 249,
            // position 892, which matches buildViewInfo.
            IntegrationUtils.setupViewListeners(buildViewInfo());
            LocalEventManager.register(LocalEventConsts.EVENT_INTG_AD_DISPLAYED + decode((byte) encodedStrings[58], 262, (short) 456) + decode((byte) encodedStrings[706], 249, (short) 892), new AppLovinEvents.BannerDisplayedHandler());

            LocalEventManager.register(LocalEventConsts.EVENT_INTG_AD_CLICKED + decode((byte) encodedStrings[58], 262, (short) 456) + decode((byte) encodedStrings[706], 249, (short) 892), new AppLovinEvents.BannerClickedHandler());
        }
    }

    void onActivityAdClosed() {
        // resetState posts the close only while currentAd is set. The flags below are cleared
        // either way, so a close with no recorded ad still leaves the state ready for the next ad.
        if (currentAd != null) {
            resetState(currentAd);
        }
        adShown = false;
        impressionPending = false;
        pendingEventData = null;
    }

    // Reports a display once the ad is known and sends the pending impression data.
    private void onAdDisplayed(AppLovinAd ad) {
        // The ad is stored before any check so that a later close or extra impression can find it,
        // even when the display itself was already reported.
        currentAd = ad;
        // Once an impression has been scheduled, the stored payload is not replaced by a freshly
        // derived destination URL.
        if (!impressionPending) {
            pendingEventData = findClickUrl(ad);
        }

        // Several wrappers call this method for the same ad (display listener, video start,
        // reward). Only the first call after onActivityDisplayed sees a non-zero timestamp, so the
        // display is posted once.
        if (displayTimestamp > 0) {
            byte tagKey = (byte) -encodedStrings[1087];
            LogUtils.LogDebug(decode(tagKey, (short) (tagKey | 0xc5), (short) 825), decode((byte) encodedStrings[28], (short) (keySeed | 0xa0), (short) encodedStrings[94]));

            JSONObject extras = buildAdData(ad, new JSONObject());
            try {
                // The reported time is the moment the activity was displayed, not the moment this
                // event is posted.
                extras.put(LocalEventConsts.EVENT_KEY_TIMESTAMP, displayTimestamp);
            } catch (JSONException ignored) {
            }

            // Old extras are cleared before the new display so the previous ad's impression data
            // never leaks into this ad's events.
            clickExtras = null;
            LocalEventManager.post(LocalEventConsts.EVENT_AD_DISPLAYED, extras);
            // Resetting to 0 makes this branch one-shot until the next onActivityDisplayed.
            displayTimestamp = 0L;
            if (pendingEventData != null) {
                postImpression(pendingEventData, ad);
            }
        }
    }

    void onDisplayedExtra(JSONObject object) {
        // Attaches the impression to the activity ad first, then to the dialog ad. With neither
        // known, it is stored and sent by the next display.
        if (currentAd != null) {
            postImpression(object, currentAd);
        } else if (webAd != null) {
            postImpression(object, webAd);
        } else {
            pendingEventData = object;
        }
    }

    void onDialogClicked(JSONObject object, WebView view) {
        if (dialogShown) {
            // The flag is set before the duplicate check, so even a repeated URL stops
            // ClickListenerWrapper from posting a second click.
            clicked = true;
            if (!shouldTrackUrl(object.optString(LocalEventConsts.EVENT_KEY_CLICK_URL))) {
                return;
            }
            byte tagKey = (byte) -encodedStrings[1087];
            LogUtils.LogDebug(decode(tagKey, (short) (tagKey | 0xc5), (short) 825), decode((byte) encodedStrings[611], 246, (short) 1030));
            // Adds the saved impression entries to the click payload so clicks carry the same data
            // as the impression.
            if (clickExtras != null) {
                IntegrationUtils.copyJSONEntries(object, clickExtras);
            }
            // The ad is read again from the web view, and nothing is posted if none is found.
            postViewEvent(LocalEventConsts.EVENT_AD_CLICKED, object, view);
        }
    }

    void onDialogDisplayed(JSONObject object, WebView view, AppLovinAdView adView) {
        // The dialog ad is read by reflection from the web view and kept in webAd for later
        // impressions.
        webAd = getAdFromWebView(view);
        AppLovinAd ad = webAd;
        if (!impressionPending) {
            pendingEventData = findClickUrl(ad);
        }
        // Reports only when no interstitial activity is up, an ad was found, and its id number is
        // not the -1 placeholder.
        if (!adShown && webAd != null && webAd.getAdIdNumber() != -1L) {
            byte tagKey = (byte) -encodedStrings[1087];
            LogUtils.LogDebug(decode(tagKey, (short) (tagKey | 0xc5), (short) 825), decode((byte) encodedStrings[611], 244, (short) 120));
            dialogShown = true;
            // The identifier comes from the view's controller. A failure along the way leaves it
            // null, and buildAdData then falls back to a fixed string.
            adIdentifier = getFirstStringField(getAdViewController(adView));
            clickExtras = null;
            LocalEventManager.post(LocalEventConsts.EVENT_AD_DISPLAYED, buildAdData(webAd, object));
            // Sends any impression data that arrived before the display.
            if (pendingEventData != null) {
                postImpression(pendingEventData, webAd);
            }
        }
    }

    void onActivityClicked(JSONObject object) {
        // Unlike the dialog path there is no shown-flag gate, and currentAd may still be null
        // here; buildAdData then leaves the ad fields out.
        clicked = true;
        if (shouldTrackUrl(object.optString(LocalEventConsts.EVENT_KEY_CLICK_URL))) {
            byte tagKey = (byte) -encodedStrings[1087];
            String tag = decode(tagKey, (short) (tagKey | 0xc5), (short) 825);
            byte messageKey = (byte) encodedStrings[28];
            // The length argument is the table byte ORed with 0xe1.
            LogUtils.LogDebug(tag, decode(messageKey, (short) (messageKey | 0xe1), (short) 601));
            if (clickExtras != null) {
                IntegrationUtils.copyJSONEntries(object, clickExtras);
            }
            LocalEventManager.post(LocalEventConsts.EVENT_AD_CLICKED, buildAdData(currentAd, object));
        }
    }

    void onDialogClosed(JSONObject object, WebView view) {
        // Closes are ignored unless a dialog display was reported, which avoids closes without a
        // matching display.
        if (dialogShown) {
            byte tagKey = (byte) -encodedStrings[1087];
            LogUtils.LogDebug(decode(tagKey, (short) (tagKey | 0xc5), (short) 825), decode((byte) encodedStrings[611], 247, (short) 1014));
            dialogShown = false;
            if (clickExtras != null) {
                IntegrationUtils.copyJSONEntries(object, clickExtras);
            }
            postViewEvent(LocalEventConsts.EVENT_AD_CLOSED, object, view);
            // Clears dialog state only after posting, because postViewEvent and buildAdData still
            // read adIdentifier.
            adIdentifier = null;
            impressionPending = false;
            pendingEventData = null;
            webAd = null;
        }
    }

    // Reports a banner display only when the web view shows a different ad than before.
    void onBannerDisplayed(JSONObject object, WebView view) {
        AppLovinAd ad = getAdFromWebView(view);
        // Only the BANNER, LEADER and MREC sizes count; other ads found in a view are ignored
        // here.
        if (isBanner(ad)) {
            String previousId = bannerAdIds.get(view);
            String adId = getAdId(ad);
            // Skips the event only when both ids are known and equal. For example, ids "42" then
            // "42" on the same view post once; "42" then "43" post twice; any null id always
            // posts.
            if (!(previousId != null && adId != null && previousId.equals(adId))) {
                // Puts the ad's destination URL entries into the payload before it is built.
                IntegrationUtils.copyJSONEntries(object, findClickUrl(ad));
                bannerAdIds.put(view, getAdId(ad));
                LocalEventManager.post(LocalEventConsts.EVENT_AD_DISPLAYED, buildAdData(ad, object));
            }
        }
    }

    void onActivityDisplayed(Activity activity) {
        try {
            // Arms the one-shot display report in onAdDisplayed. It is set before the reflection
            // below, so the display is still reported if hooking fails.
            displayTimestamp = IntegrationUtils.currentTimeInMillis();
            clicked = false;
            // Finds the activity's AppLovinAdView field by type, without relying on a field name.
            Field field = IntegrationUtils.getFirstFieldOfType(activity.getClass(), AppLovinAdView.class, 0, true, 0, 0, true, 3);
            field.setAccessible(true);
            AppLovinAdView adView = (AppLovinAdView) field.get(activity);
            if (adView != null) {
                AdViewController adViewController = adView.getAdViewController();
                Field listenerField = IntegrationUtils.getFirstFieldOfType(adViewController, AppLovinAdDisplayListener.class);
                listenerField.setAccessible(true);
                AppLovinAdDisplayListener listener = (AppLovinAdDisplayListener) listenerField.get(adViewController);
                // The instanceof check keeps an already wrapped listener from being wrapped again
                // if the activity is displayed more than once.
                if (!(listener instanceof DisplayListenerWrapper)) {
                    adViewController.setAdDisplayListener(new DisplayListenerWrapper(listener));
                }
            }
        } catch (Exception ex) {
            byte tagKey = (byte) -encodedStrings[1087];
            String tag = decode(tagKey, (short) (tagKey | 0xc5), (short) 825);
            String message = decode((byte) encodedStrings[72], 236, (short) 999) + ex.getLocalizedMessage();
            byte integrationKey = (byte) encodedStrings[706];
            IntegrationUtils.sendErrorForIntegration(tag, message, decode(integrationKey, (short) (integrationKey | 0xc3), (short) encodedStrings[416]), ex);
        }
    }

    void onActivityCreated(Activity activity) {
        // Only the SDK's interstitial activity is hooked; other activities are ignored.
        if (activity instanceof AppLovinInterstitialActivity) {
            try {
                // Set first so that dialog displays raised by this activity's own web view are
                // suppressed by onDialogDisplayed.
                adShown = true;
                Field field = IntegrationUtils.getFirstFieldOfType(activity.getClass(), AppLovinInterstitialAdDialog.class, 0, false, 0, 0, true, 2);
                field.setAccessible(true);
                AppLovinInterstitialAdDialog dialog = (AppLovinInterstitialAdDialog) field.get(activity);
                if (dialog != null) {
                    // Hooks the click, video and reward listeners, then reads the identifier.
                    // These steps depend on a non-null dialog.
                    hookClickListener(dialog);
                    hookVideoListener(dialog);
                    hookActivity(activity);
                    adIdentifier = getFirstStringField(dialog);
                }
            } catch (Exception ex) {
                byte tagKey = (byte) -encodedStrings[1087];
                String tag = decode(tagKey, (short) (tagKey | 0xc5), (short) 825);
                String message = decode((byte) encodedStrings[72], 238, (short) 551) + ex.getLocalizedMessage();
                byte integrationKey = (byte) encodedStrings[706];
                IntegrationUtils.sendErrorForIntegration(tag, message, decode(integrationKey, (short) (integrationKey | 0xc3), (short) encodedStrings[416]), ex);
            }
        }
    }

    void onBannerClicked(JSONObject object, WebView view) {
        // optString returns an empty string when the key is missing, so url is never null here.
        String url = object.optString(LocalEventConsts.EVENT_KEY_CLICK_URL);
        AppLovinAd ad = getAdFromWebView(view);
        if (isBanner(ad)) {
            if (!shouldTrackUrl(url)) {
                return;
            }
            // Two URL prefixes mark expand and collapse actions of the banner. Each is reported as
            // its own event, and both return before the click path.
            if (url.startsWith(decode((byte) encodedStrings[28], 216, (short) 938))) {
                LocalEventManager.post(LocalEventConsts.EVENT_AD_EXPANDED, buildAdData(ad, object));
                return;
            }
            if (url.startsWith(decode((byte) encodedStrings[28], 214, (short) 369))) {
                LocalEventManager.post(LocalEventConsts.EVENT_AD_COLLAPSED, buildAdData(ad, object));
            } else {
                // Any other URL is a real click and gets the ad's destination URL entries.
                IntegrationUtils.copyJSONEntries(object, findClickUrl(ad));
                LocalEventManager.post(LocalEventConsts.EVENT_AD_CLICKED, buildAdData(ad, object));
            }
        }
    }

    private static JSONObject buildActivityInfo() {
        // Descriptor passed to setupActivityListener: the target class name, the event-name
        // suffix, destinationKey and a boolean set to true.
        JSONObject info = new JSONObject();
        try {
            info.put(decode((byte) encodedStrings[28], 249, (short) 646), AppLovinInterstitialActivity.class.getName());
            info.put(decode((byte) encodedStrings[70], 249, (short) 490), decode((byte) encodedStrings[706], 235, (short) (keySeed | 0x80)));
            info.put(decode((byte) encodedStrings[713], 253, (short) 242), destinationKey);
            info.put(decode((byte) encodedStrings[12], 247, (short) 592), true);
        } catch (JSONException ex) {
            byte tagKey = (byte) -encodedStrings[1087];
            LogUtils.LogError(decode(tagKey, (short) (tagKey | 0xc5), (short) 825), decode((byte) encodedStrings[72], 234, (short) 160) + ex + decode((byte) (keySeed + 2), 260, (short) 802) + ex.getLocalizedMessage());
        }
        return info;
    }

    private static JSONObject buildDialogInfo() {
        // Same layout as the activity descriptor, but it targets AppLovinAdView with the dialog
        // suffix.
        JSONObject info = new JSONObject();
        try {
            info.put(decode((byte) encodedStrings[10], 250, (short) 231), AppLovinAdView.class.getName());
            info.put(decode((byte) encodedStrings[70], 249, (short) 490), decode((byte) encodedStrings[706], 237, (short) 1055));
            info.put(decode((byte) encodedStrings[713], 253, (short) 242), destinationKey);
            info.put(decode((byte) encodedStrings[12], 247, (short) 592), true);
        } catch (JSONException ex) {
            byte tagKey = (byte) -encodedStrings[1087];
            LogUtils.LogError(decode(tagKey, (short) (tagKey | 0xc5), (short) 825), decode((byte) encodedStrings[72], 234, (short) 160) + ex + decode((byte) (keySeed + 2), 260, (short) 802) + ex.getLocalizedMessage());
        }
        return info;
    }

    private static JSONObject buildViewInfo() {
        // The view descriptor has one extra entry before the shared ones.
        JSONObject info = new JSONObject();
        try {
            info.put(decode((byte) encodedStrings[28], 248, (short) 456), AppLovinAdView.class.getName());
            String key = decode((byte) encodedStrings[28], 250, (short) 132);
            byte valueKey = (byte) encodedStrings[1091];
            // The length is the table byte ORed with 0xe0, and the position is that length masked
            // with 0x160, so both depend on one byte.
            short valueLength = (short) (valueKey | 0xe0);
            info.put(key, decode(valueKey, valueLength, (short) (valueLength & 0x160)));
            info.put(decode((byte) encodedStrings[70], 249, (short) 490), decode((byte) encodedStrings[706], 249, (short) 892));
            info.put(decode((byte) encodedStrings[713], 253, (short) 242), destinationKey);
            info.put(decode((byte) encodedStrings[12], 247, (short) 592), true);
        } catch (JSONException ex) {
            byte tagKey = (byte) -encodedStrings[1087];
            LogUtils.LogError(decode(tagKey, (short) (tagKey | 0xc5), (short) 825), decode((byte) encodedStrings[72], 234, (short) 160) + ex + decode((byte) (keySeed + 2), 260, (short) 802) + ex.getLocalizedMessage());
        }
        return info;
    }

    private static String getFirstStringField(Object object) {
        String firstString;
        try {
            // Reads the first String field of the object's class by type. The numeric arguments
            // are passed through to IntegrationUtils.
            Field field = IntegrationUtils.getFirstFieldOfType(object.getClass(), String.class, 0, 16);
            field.setAccessible(true);
            firstString = (String) field.get(object);
            // A field holding null gives a fixed fallback string, while a reflection failure gives
            // null and reports an error.
            if (firstString == null) {
                return decode((byte) encodedStrings[113], 259, (short) 755);
            }
        } catch (Exception ex) {
            byte tagKey = (byte) -encodedStrings[1087];
            String tag = decode(tagKey, (short) (tagKey | 0xc5), (short) 825);
            String message = decode((byte) encodedStrings[72], 238, (short) 192) + ex.getLocalizedMessage();
            byte integrationKey = (byte) encodedStrings[706];
            IntegrationUtils.sendErrorForIntegration(tag, message, decode(integrationKey, (short) (integrationKey | 0xc3), (short) encodedStrings[416]), ex);
            return null;
        }
        return firstString;
    }

    private void hookClickListener(AppLovinInterstitialAdDialog dialog) {
        try {
            // Replaces the dialog's click listener through its public setter, keeping the old
            // listener inside the wrapper.
            Field field = IntegrationUtils.getFirstFieldOfType(dialog, AppLovinAdClickListener.class);
            field.setAccessible(true);
            AppLovinAdClickListener listener = (AppLovinAdClickListener) field.get(dialog);
            // The instanceof check prevents wrappers from nesting when the same dialog is hooked
            // again.
            if (!(listener instanceof ClickListenerWrapper)) {
                dialog.setAdClickListener(new ClickListenerWrapper(listener));
            }
        } catch (Exception ex) {
            byte tagKey = (byte) -encodedStrings[1087];
            String tag = decode(tagKey, (short) (tagKey | 0xc5), (short) 825);
            String message = decode((byte) encodedStrings[72], 231, (short) 527) + ex.getLocalizedMessage();
            byte integrationKey = (byte) encodedStrings[706];
            IntegrationUtils.sendErrorForIntegration(tag, message, decode(integrationKey, (short) (integrationKey | 0xc3), (short) encodedStrings[416]), ex);
        }
    }

    private void hookVideoListener(AppLovinInterstitialAdDialog dialog) {
        try {
            // Same pattern as hookClickListener, applied to the video playback listener.
            Field field = IntegrationUtils.getFirstFieldOfType(dialog, AppLovinAdVideoPlaybackListener.class);
            field.setAccessible(true);
            AppLovinAdVideoPlaybackListener listener = (AppLovinAdVideoPlaybackListener) field.get(dialog);
            if (!(listener instanceof VideoListenerWrapper)) {
                dialog.setAdVideoPlaybackListener(new VideoListenerWrapper(listener));
            }
        } catch (Exception ex) {
            byte tagKey = (byte) -encodedStrings[1087];
            String tag = decode(tagKey, (short) (tagKey | 0xc5), (short) 825);
            String message = decode((byte) encodedStrings[72], 222, (short) 287) + ex.getLocalizedMessage();
            byte integrationKey = (byte) encodedStrings[706];
            IntegrationUtils.sendErrorForIntegration(tag, message, decode(integrationKey, (short) (integrationKey | 0xc3), (short) encodedStrings[416]), ex);
        }
    }

    private void hookActivity(Activity activity) {
        try {
            // Starts the reward listener search at depth 0 with a new visited set on each call.
            collectListeners(activity, 0, new HashSet());
        } catch (Exception ex) {
            byte tagKey = (byte) -encodedStrings[1087];
            String tag = decode(tagKey, (short) (tagKey | 0xc5), (short) 825);
            String message = decode((byte) encodedStrings[72], 227, (short) 973) + ex.getLocalizedMessage();
            byte integrationKey = (byte) encodedStrings[706];
            IntegrationUtils.sendErrorForIntegration(tag, message, decode(integrationKey, (short) (integrationKey | 0xc3), (short) encodedStrings[416]), ex);
        }
    }

    private void postImpression(final JSONObject object, final AppLovinAd ad) {
        // Only the first impression per ad is sent; later calls are dropped until a close path
        // clears impressionPending.
        if (!impressionPending) {
            impressionPending = true;
            // Cleared at once so the same pending data cannot be sent twice.
            pendingEventData = null;

            // The new Handler is bound to the calling thread's Looper, so the post runs on a later
            // message of that thread. Until it runs, clickExtras is still null, and clicks in that
            // window carry no saved extras.
            new Handler().post(new SafeRunnable() {
                @Override
                public final void safeRun() {
                    clickExtras = IntegrationUtils.copyJSONObject(object);
                    // The timestamp is removed so click and close events do not repeat the
                    // impression's time.
                    clickExtras.remove(LocalEventConsts.EVENT_KEY_TIMESTAMP);
                    LocalEventManager.post(LocalEventConsts.EVENT_IMP_EXTRA, buildAdData(ad, object));
                }
            });
        }
    }

    private static JSONObject findClickUrl(AppLovinAd ad) {
        JSONObject object;
        try {
            // Tries three sources in order: the ad's extras JSON, the ad's toString text, and then
            // its fields. Each fallback runs only when the previous one gave an empty result.
            String finalClickUrl = getJsonClickUrl(ad);
            if (TextUtils.isEmpty(finalClickUrl)) {
                finalClickUrl = getUrlFromToString(ad);
            }
            if (TextUtils.isEmpty(finalClickUrl)) {
                finalClickUrl = findUrlInFields(ad);
            }
            // JSONObject.put with a null value removes the key, so the result may be an empty
            // object when no URL is found.
            object = new JSONObject().put(LocalEventConsts.EVENT_KEY_DESTINATION_URL, finalClickUrl);
        } catch (Exception ex) {
            byte tagKey = (byte) -encodedStrings[1087];
            String tag = decode(tagKey, (short) (tagKey | 0xc5), (short) 825);
            String message = decode((byte) encodedStrings[72], 225, (short) 792);
            byte integrationKey = (byte) encodedStrings[706];
            IntegrationUtils.sendErrorForIntegration(tag, message, decode(integrationKey, (short) (integrationKey | 0xc3), (short) encodedStrings[416]), ex);
            // A failure, including a null ad, gives null, which callers treat as "no impression
            // data".
            object = null;
        }
        return object;
    }

    final void resetState(AppLovinAd ad) {
        // Gated on currentAd rather than on the ad argument, so a second hide or close for the
        // same ad posts nothing.
        if (currentAd != null) {
            byte tagKey = (byte) -encodedStrings[1087];
            String tag = decode(tagKey, (short) (tagKey | 0xc5), (short) 825);
            byte messageKey = (byte) encodedStrings[28];
            LogUtils.LogDebug(tag, decode(messageKey, (short) (messageKey | 0xe2), (short) -encodedStrings[55]));

            JSONObject payload = new JSONObject();

            // Adds the saved impression data to the close event.
            if (clickExtras != null) {
                IntegrationUtils.copyJSONEntries(payload, clickExtras);
            }

            LocalEventManager.post(LocalEventConsts.EVENT_AD_CLOSED, buildAdData(ad, payload));
            // clickExtras is not cleared here; the next display clears it before it could be
            // reused.
            currentAd = null;
            adIdentifier = null;
            rewardGranted = false;
            impressionPending = false;
            pendingEventData = null;
        }
    }

    private void postViewEvent(String event, JSONObject extra, WebView webView) {
        // Reads the ad from the web view at event time, and drops the event if none is found.
        final AppLovinAd ad = getAdFromWebView(webView);
        if (ad != null) {
            LocalEventManager.post(event, buildAdData(ad, extra));
        }
    }

    private static AdViewController getAdViewController(AppLovinAdView adView) {
        AdViewController adControl;
        try {
            // Tries the public getter first. Any Throwable, including errors raised while linking
            // the call, falls back to reading the first field of type AdViewController.
            adControl = adView.getAdViewController();
        } catch (Throwable t) {
            try {
                Field field = IntegrationUtils.getFirstFieldOfType(adView, AdViewController.class);
                field.setAccessible(true);
                adControl = (AdViewController) field.get(adView);
            } catch (Exception ex) {
                byte tagKey = (byte) -encodedStrings[1087];
                String tag = decode(tagKey, (short) (tagKey | 0xc5), (short) 825);
                String message = decode((byte) encodedStrings[72], (short) (keySeed | 0x80), (short) 412) + ex.getLocalizedMessage();
                byte integrationKey = (byte) encodedStrings[706];
                IntegrationUtils.sendErrorForIntegration(tag, message, decode(integrationKey, (short) (integrationKey | 0xc3), (short) encodedStrings[416]), ex);
                adControl = null;
            }
        }
        return adControl;
    }

    // Skips URLs seen in the last 100 ms and tracking URLs that are not clicks.
    private synchronized boolean shouldTrackUrl(String url) {
        // Returns false for a URL already accepted in the last 100 ms. For example, the same click
        // URL arriving from two handlers within 100 ms is reported once.
        if (recentUrls.contains(url)) {
            return false;
        }
        // Empty or null URLs skip the prefix checks and are accepted.
        if (!TextUtils.isEmpty(url)) {
            String trackPrefix = decode((byte) encodedStrings[28], 236, (short) 577);
            boolean track;
            // URLs with either of two prefixes are never tracked.
            if (url.startsWith(decode((byte) encodedStrings[1041], 231, (short) 752))
                    || url.startsWith(decode((byte) encodedStrings[1041], 225, (short) 879))) {
                track = false;
            } else if (url.startsWith(trackPrefix)) {
                byte suffixKey = (byte) -encodedStrings[565];
                track = url.startsWith(trackPrefix + decode(suffixKey, (short) (suffixKey | 0xb1), (short) 620))
                        || url.startsWith(trackPrefix + decode((byte) -encodedStrings[565], 243, (short) 431))
                        || url.startsWith(trackPrefix + decode((byte) -encodedStrings[565], 241, (short) 477))
                        || url.startsWith(trackPrefix + AppLovinAdServiceImpl.URI_TRACK_CLICK_IMMEDIATELY);
            } else {
                track = true;
            }
            if (!track) {
                return false;
            }
        }
        // The accepted URL is recorded, so a second call with the same URL inside the window
        // returns false.
        recentUrls.add(url);
        // Each accepted URL schedules a clear of the whole set after 100 ms on the calling
        // thread's Looper. Any URL is therefore blocked for at most about 100 ms after the most
        // recent acceptance.
        new Handler().postDelayed(new SafeRunnable() {
            @Override
            public final void safeRun() {
                // Locks the outer instance, the same lock this synchronized method holds, so the
                // clear cannot overlap a check.
                synchronized (AppLovinIntegration.this) {
                    recentUrls.clear();
                }
            }
        }, 100L);
        return true;
    }

    static boolean isBanner(AppLovinAd ad) {
        // Returns false for a null ad, so callers may pass the result of a failed reflection
        // lookup.
        return ad != null && (ad.getSize() == AppLovinAdSize.BANNER || ad.getSize() == AppLovinAdSize.LEADER || ad.getSize() == AppLovinAdSize.MREC);
    }

    private static AppLovinAd getAdFromWebView(WebView webView) {
        AppLovinAd ad;

        try {
            // Reads the first field of type AppLovinAd from the web view. A null view or a missing
            // field is reported and gives null.
            Field field = IntegrationUtils.getFirstFieldOfType(webView, AppLovinAd.class);
            field.setAccessible(true);
            ad = (AppLovinAd) field.get(webView);
        } catch (Exception ex) {
            byte tagKey = (byte) -encodedStrings[1087];
            String tag = decode(tagKey, (short) (tagKey | 0xc5), (short) 825);
            String message = decode((byte) encodedStrings[72], 217, (short) 696) + ex.getLocalizedMessage();
            byte integrationKey = (byte) encodedStrings[706];
            IntegrationUtils.sendErrorForIntegration(tag, message, decode(integrationKey, (short) (integrationKey | 0xc3), (short) encodedStrings[416]), ex);
            ad = null;
        }
        return ad;
    }

    private JSONObject buildAdData(AppLovinAd ad, JSONObject extra) {
        // Adds entries to extra itself and returns that same object; callers rely on the input
        // object being filled in.
        try {
            byte typeKey = (byte) encodedStrings[28];
            // Adds the SDK type, size and video flag first. A null ad throws here and leaves extra
            // without any ad fields.
            extra.put(decode(typeKey, (short) (typeKey | 0xe3), (short) encodedStrings[42]), ad.getType());
            byte sizeKey = (byte) encodedStrings[28];
            extra.put(decode(sizeKey, (short) (sizeKey | 0xe3), (short) 294), ad.getSize());
            byte videoKey = (byte) encodedStrings[28];
            extra.put(decode(videoKey, (short) (videoKey | 0xe2), (short) 800), ad.isVideoAd());

            extra.put(decode((byte) encodedStrings[28], 257, (short) 168), getAdId(ad));
            byte identifierKey = (byte) encodedStrings[28];
            String identifier;
            // Banners never carry an identifier; put with null removes that key.
            if (isBanner(ad)) {
                identifier = null;
            } else {
                identifier = adIdentifier == null ? decode((byte) encodedStrings[113], 259, (short) 163) : adIdentifier;
            }
            extra.put(decode(identifierKey, (short) (identifierKey | 0xe0), (short) 1327), identifier);

            final Advertising.AdType adType = getAdType(ad);

            // The hex hash of the ad object lets different events for the same ad instance be
            // matched.
            extra.put(LocalEventConsts.EVENT_KEY_AD_HASH, Integer.toHexString(ad.hashCode()));
            // getAdType never returns null in the shown code, so the value is always set.
            extra.put(LocalEventConsts.EVENT_KEY_AD_TYPE, adType == null ? null : adType.getValue());
            byte integrationKey = (byte) encodedStrings[28];
            extra.put(LocalEventConsts.EVENT_KEY_INTEGRATION, decode(integrationKey, (short) (integrationKey | 0xe3), (short) 703));
            extra.put(LocalEventConsts.EVENT_KEY_IV, decode((byte) encodedStrings[147], 258, (short) 651));
            // Records the SDK identifier, read by reflection on each call.
            extra.put(LocalEventConsts.EVENT_KEY_SIV, getSdkIdentifier());

            // A click URL already in the payload, such as one from a web click, is kept. Otherwise
            // the same three-step lookup as findClickUrl fills it in.
            if (!extra.has(LocalEventConsts.EVENT_KEY_CLICK_URL)) {
                String finalClickUrl = getJsonClickUrl(ad);

                if (TextUtils.isEmpty(finalClickUrl)) {
                    finalClickUrl = getUrlFromToString(ad);
                }
                if (TextUtils.isEmpty(finalClickUrl)) {
                    finalClickUrl = findUrlInFields(ad);
                }

                if (!TextUtils.isEmpty(finalClickUrl)) {
                    extra.put(LocalEventConsts.EVENT_KEY_CLICK_URL, finalClickUrl);
                }
            }
        } catch (Throwable ex) {
            byte tagKey = (byte) -encodedStrings[1087];
            String tag = decode(tagKey, (short) (tagKey | 0xc5), (short) 825);
            String message = decode((byte) encodedStrings[72], 235, (short) 321) + ex.getLocalizedMessage();
            byte integrationKey = (byte) encodedStrings[706];
            IntegrationUtils.sendErrorForIntegration(tag, message, decode(integrationKey, (short) (integrationKey | 0xc2), (short) 609), ex);
        }
        return extra;
    }

    static String getAdId(AppLovinAd ad) {
        JSONObject extras = getAdExtras(ad);
        // Prefers an id string from the ad's extras JSON, which may be null if the key is missing.
        // Without extras it uses the numeric id, for example 12345 becomes "12345".
        return extras == null ? String.valueOf(ad.getAdIdNumber()) : extras.optString(decode((byte) encodedStrings[28], 258, (short) encodedStrings[125]), null);
    }

    private static String getJsonClickUrl(AppLovinAd ad) {
        String url = null;
        JSONObject extras = getAdExtras(ad);
        if (extras != null) {
            byte urlKey = (byte) encodedStrings[1091];
            // optString gives an empty string when the key is missing, which makes callers try the
            // next source.
            url = extras.optString(decode(urlKey, (short) (urlKey | 0xe4), (short) -encodedStrings[71]));
        }
        return url;
    }

    private static JSONObject getAdExtras(AppLovinAd ad) {
        try {
            // Finds the ad's first JSONObject field by type. Only IllegalAccessException is caught
            // here, so other failures reach the caller.
            final Field field = IntegrationUtils.getFirstFieldOfType(ad.getClass(), JSONObject.class, 0, true, 0, 0, true, 2);
            if (field != null) {
                return (JSONObject) field.get(ad);
            }
        } catch (IllegalAccessException ignored) {
        }
        return null;
    }

    private static String getUrlFromToString(AppLovinAd ad) {
        String url = null;
        try {
            // Cuts the toString text in three steps: from a first marker, then from a start
            // delimiter, and then up to an end delimiter.
            String output = ad.toString();
            int indexStart = output.indexOf(decode((byte) encodedStrings[1091], 243, (short) encodedStrings[276]));
            output = output.substring(indexStart);
            indexStart = output.indexOf(decode((byte) (keySeed - 5), 262, (short) 613));
            output = output.substring(indexStart);
            indexStart = output.indexOf(decode((byte) (keySeed - 5), 261, (short) 647));
            // Starting at 1 drops the start delimiter itself. A missing marker makes indexOf
            // return -1, the substring call throws, and the method returns null.
            url = output.substring(1, indexStart);
        } catch (Exception ignored) {
        }
        return url;
    }

    private static String findUrlInFields(AppLovinAd appLovinAd) {
        JSONObject appLovinExtras = getAdExtras(appLovinAd);

        // When extras exist, only one extras entry is searched and the field scan is skipped; a
        // missing entry yields an empty string.
        if (appLovinExtras != null) {
            return extractUrl(appLovinExtras.optString(decode((byte) encodedStrings[1041], 259, (short) encodedStrings[6])));
        }
        // getDeclaredFields gives no guaranteed order, so with several URL-like fields the one
        // returned is not fixed.
        for (Field f : appLovinAd.getClass().getDeclaredFields()) {
            if (f.getType().equals(String.class)) {
                f.setAccessible(true);

                try {
                    // A null field value throws on contains, and the field is skipped by the catch
                    // below.
                    String urlToReturn = (String) f.get(appLovinAd);

                    if (urlToReturn.contains(decode((byte) -encodedStrings[195], 258, (short) 613))) {
                        urlToReturn = extractUrl(urlToReturn);
                    }

                    URI uri = new URI(urlToReturn);
                    // Accepts the first value that parses as a URI with a host that does not
                    // contain a given string; values with no host are skipped.
                    if (uri.getHost() != null && !uri.getHost().contains(decode((byte) encodedStrings[28], (short) (keySeed | 0xa0), (short) 836))) {
                        return urlToReturn;
                    }
                } catch (Exception ignored) {
                }
            }
        }
        return null;
    }

    private static String extractUrl(String inputText) {
        String marker = decode((byte) encodedStrings[1041], 257, (short) 247);
        int indexStart = 0;
        // Repeatedly finds the marker and takes the text from its end up to the next double quote.
        // Each search continues from the previous end.
        while ((indexStart = inputText.indexOf(marker, indexStart)) > 0) {
            int indexEnd = inputText.indexOf('"', indexStart + marker.length());
            String myUrl = inputText.substring(indexStart + marker.length(), indexEnd);
            // Candidates containing a given substring are skipped. If none qualifies, the whole
            // input is returned unchanged.
            if (!myUrl.contains(decode((byte) encodedStrings[28], 238, (short) -encodedStrings[1069]))) {
                return myUrl;
            }
            indexStart = indexEnd;
        }
        return inputText;
    }

    private static String getSdkIdentifier() {
        String identifier;
        try {
            // First reads a static field of AppLovinSdk by name. If that fails, it falls back to
            // IntegrationUtils.getFirstString, and finally to a fixed string, so the result is
            // never missing because of reflection.
            identifier = (String) AppLovinSdk.class.getDeclaredField(decode((byte) -encodedStrings[1092], 256, (short) 842)).get(null);
        } catch (Exception ex) {
            try {
                identifier = IntegrationUtils.getFirstString(AppLovinSdk.class, decode((byte) (encodedStrings[566] - 1), (short) (keySeed | 0xa0), (short) 442));
            } catch (Exception ex2) {
                identifier = decode((byte) encodedStrings[12], 256, (short) 102);
            }
        }
        return identifier;
    }

    private static Advertising.AdType getAdType(AppLovinAd ad) {
        final Advertising.AdType adType;

        // INCENTIVIZED ads are rewarded video, the three banner sizes are banners, and everything
        // else, including a null ad, counts as interstitial.
        if (ad != null && ad.getType().equals(AppLovinAdType.INCENTIVIZED)) {
            adType = Advertising.AdType.REWARDED_VIDEO;
        } else if (isBanner(ad)) {
            adType = Advertising.AdType.BANNER;
        } else {
            adType = Advertising.AdType.INTERSTITIAL;
        }
        return adType;
    }

    // Walks the object graph (up to depth 7) and wraps every reward listener it finds.
    private void collectListeners(Object o, int depth, Set<Object> visited) {
        // Depth 7 is the cut-off, so at most seven levels are walked (0 to 6). A null object ends
        // the branch.
        if (depth == 7 || o == null) {
            return;
        }
        // The visited set, based on equals and hashCode, stops cycles between objects that
        // reference each other.
        if (visited.contains(o)) {
            return;
        }
        visited.add(o);
        for (Field field : IntegrationUtils.getFields(o)) {
            try {
                field.setAccessible(true);

                // Any field whose type is a reward listener is replaced in place with a wrapper
                // unless it already holds one, so repeated walks do not nest wrappers.
                if (AppLovinAdRewardListener.class.isAssignableFrom(field.getType())) {
                    field.setAccessible(true);
                    AppLovinAdRewardListener listener = (AppLovinAdRewardListener) field.get(o);
                    if (!(listener instanceof RewardListenerWrapper)) {
                        field.set(o, new RewardListenerWrapper(listener));
                    }
                } else if (field.get(o) instanceof WeakReference && ((WeakReference) field.get(o)).get() != null) {
                    collectListeners(((WeakReference) field.get(o)).get(), depth + 1, visited);
                } else if (field.get(o) instanceof Object) {
                    byte prefixKey = (byte) encodedStrings[1091];
                    short prefixLength = (short) (prefixKey | 0xe0);
                    if (field.get(o).getClass().getName().startsWith(decode(prefixKey, prefixLength, (short) (prefixLength & 0x160)))) {
                        collectListeners(field.get(o), depth + 1, visited);
                    }
                }
            } catch (IllegalAccessException ex) {
                byte tagKey = (byte) -encodedStrings[1087];
                LogUtils.LogError(decode(tagKey, (short) (tagKey | 0xc5), (short) 825), decode((byte) encodedStrings[72], 256, (short) 496) + ex.getLocalizedMessage());
            }
        }
    }

    // Decodes an obfuscated string from the encoded table.
    private static String decode(int offset, int length, short position) {
        // Builds a string of 263 - length bytes. The first byte is 125 - offset, and each next
        // byte adds source[index] + 1 to the previous one, starting from index 1330 - position +
        // 1. For example, length 260 with position 233 gives 3 bytes, with the deltas read from
        // indexes 1098 and 1099.
        byte[] source = encodedStrings;
        int size = 263 - length;
        byte[] output = new byte[size];
        int last = size - 1;
        int value = 125 - offset;
        int index = 1330 - position;
        int i = 0;
        while (true) {
            // Each value is cast to byte, so sums outside the byte range wrap around.
            output[i] = (byte) value;
            index++;
            if (i == last) {
                // The String(byte[], int) constructor with 0 maps each byte to the char b & 0xff,
                // and intern returns the shared pooled instance.
                return new String(output, 0).intern();
            }
            i++;
            value = value + source[index] + 1;
        }
    }

    private final class RewardListenerWrapper implements AppLovinAdRewardListener {
        /**
         * Table read only by this wrapper's own decode.
         */
        private static final byte[] encodedKeys = {60, 38, 23, 102, 12, 2, 6, -7, 6, -13, 18, -22, 17, -14, 2, 5, -9, -11, 18, -3, 0, -13, 9, -11, 22};

        private AppLovinAdRewardListener listener;

        public RewardListenerWrapper(AppLovinAdRewardListener listener) {
            this.listener = listener;
        }

        @Override
        public final void userRewardVerified(final AppLovinAd ad, Map map) {
            synchronized (this) {
                // Makes sure the display is reported before the reward, even if the display
                // listener never fired.
                onAdDisplayed(ad);

                // Posts one rewarded event per ad; rewardGranted stays set until resetState.
                if (!rewardGranted) {
                    rewardGranted = true;

                    JSONObject data = buildAdData(ad, new JSONObject());
                    try {
                        byte amountKey = (byte) encodedKeys[20];
                        // The amount is parsed from the SDK's map as a double. A missing or
                        // non-numeric value throws, and the catch leaves the event without the
                        // reward entries.
                        data.put(decode(amountKey, (byte) (amountKey + 4), (byte) encodedKeys[5]).intern(), Double.parseDouble((String) map.get(decode((byte) encodedKeys[12], (byte) (encodedKeys[20] - 1), (byte) encodedKeys[5]).intern())));
                        data.put(decode((byte) encodedKeys[20], (byte) encodedKeys[22], (byte) -encodedKeys[19]).intern(), (String) map.get(decode((byte) 15, (byte) -encodedKeys[9], (byte) encodedKeys[20]).intern()));
                    } catch (Exception ignored) {
                    }
                    // Posted even when the reward entries could not be added.
                    LocalEventManager.post(LocalEventConsts.EVENT_AD_REWARDED, data);
                }
            }
            // Always forwards to the replaced listener, so the app's own reward handling still
            // runs.
            if (listener != null) listener.userRewardVerified(ad, map);
        }

        @Override
        public final void userOverQuota(AppLovinAd ad, Map map) {
            if (listener != null) listener.userOverQuota(ad, map);
        }

        @Override
        public final void userRewardRejected(AppLovinAd ad, Map map) {
            if (listener != null) listener.userRewardRejected(ad, map);
        }

        @Override
        public final void validationRequestFailed(AppLovinAd ad, int i) {
            if (listener != null) listener.validationRequestFailed(ad, i);
        }

        @Override
        public final void userDeclinedToViewAd(AppLovinAd ad) {
            if (listener != null) listener.userDeclinedToViewAd(ad);
        }

        private static String decode(byte offset, byte start, byte lengthKey) {
            byte[] source = encodedKeys;
            // Starts at 114 - offset and builds 8 - lengthKey bytes. Each next byte adds
            // source[index], with the first delta read from start + 5; unlike the outer decode
            // there is no extra + 1.
            int value = 114 - offset;
            int index = start + 4;
            int size = 8 - lengthKey;
            int i = -1;
            byte[] output = new byte[size];
            int last = size - 1;
            while (true) {
                i++;
                index++;
                output[i] = (byte) value;
                if (i == last) {
                    return new String(output, 0);
                }
                value += source[index];
            }
        }
    }

    private final class VideoListenerWrapper implements AppLovinAdVideoPlaybackListener {
        private AppLovinAdVideoPlaybackListener listener;

        public VideoListenerWrapper(AppLovinAdVideoPlaybackListener listener) {
            this.listener = listener;
        }

        @Override
        public final void videoPlaybackBegan(AppLovinAd ad) {
            // A new video starts with no click recorded, so its listener click can be reported.
            clicked = false;
            // Video start also counts as the display and sends any pending impression.
            onAdDisplayed(ad);

            LocalEventManager.post(LocalEventConsts.EVENT_VIDEO_STARTED, buildAdData(ad, new JSONObject()));
            if (listener != null) listener.videoPlaybackBegan(ad);
        }

        @Override
        public final void videoPlaybackEnded(AppLovinAd ad, double percentViewed, boolean fullyWatched) {
            // Only fully watched videos post a completion event; partly watched ones are just
            // forwarded.
            if (fullyWatched) {
                JSONObject extras = new JSONObject();
                if (clickExtras != null) {
                    // Copies the saved impression data into the completion payload.
                    IntegrationUtils.copyJSONEntries(extras, clickExtras);
                }
                LocalEventManager.post(LocalEventConsts.EVENT_VIDEO_COMPLETED, buildAdData(ad, extras));
            }
            if (listener != null) listener.videoPlaybackEnded(ad, percentViewed, fullyWatched);
        }
    }

    private final class ClickListenerWrapper implements AppLovinAdClickListener {
        private AppLovinAdClickListener listener;

        public ClickListenerWrapper(AppLovinAdClickListener listener) {
            this.listener = listener;
        }

        @Override
        public final void adClicked(final AppLovinAd ad) {
            // The check runs later on the calling thread's Looper. A web click reported by
            // onActivityClicked or onDialogClicked before then sets clicked, and that suppresses
            // this duplicate.
            new Handler().post(new SafeRunnable() {
                @Override
                public final void safeRun() {
                    // Listener clicks on rewarded videos are never reported here.
                    if (getAdType(ad) == Advertising.AdType.REWARDED_VIDEO) {
                        return;
                    }

                    if (!clicked) {
                        JSONObject extra = buildAdData(ad, new JSONObject());
                        try {
                            // Marks the click as coming from the listener path with a boolean flag
                            // whose key is built by decodeKey.
                            extra.put(decodeKey().intern(), true);
                        } catch (JSONException ignored) {
                        }

                        if (clickExtras != null) {
                            IntegrationUtils.copyJSONEntries(extra, clickExtras);
                        }
                        LocalEventManager.post(LocalEventConsts.EVENT_AD_CLICKED, extra);
                    }
                }
            });
            // Forwarding happens at once, not inside the deferred task, so the app's listener is
            // not delayed.
            if (listener != null) listener.adClicked(ad);
        }

        /**
         * Only entries 4 to 8 are read, as deltas in decodeKey.
         */
        private static final byte[] encodedKey = {35, 122, 109, 26, 12, -3, -2, -42, 41};

        private static String decodeKey() {
            // Builds 6 bytes: the first is 102 and each next adds encodedKey[4], encodedKey[5] and
            // so on up to encodedKey[8].
            byte[] output = new byte[6];
            int index = 4;
            int value = 102;
            for (int i = 0; ; i++) {
                output[i] = (byte) value;
                if (i + 1 == 6) {
                    return new String(output, 0);
                }
                value += encodedKey[index];
                index++;
            }
        }
    }

    private final class DisplayListenerWrapper implements AppLovinAdDisplayListener {
        private AppLovinAdDisplayListener listener;

        public DisplayListenerWrapper(AppLovinAdDisplayListener listener) {
            this.listener = listener;
        }

        @Override
        public final void adDisplayed(final AppLovinAd ad) {
            // Routes the SDK display through the shared one-shot display logic before forwarding.
            onAdDisplayed(ad);

            if (listener != null) listener.adDisplayed(ad);
        }

        @Override
        public final void adHidden(AppLovinAd ad) {
            // Hiding the ad is treated as the close; resetState posts it only once per ad.
            resetState(ad);
            if (listener != null) listener.adHidden(ad);
        }
    }
}
