/*
 * Follows AdMob full-screen ads shown in an activity. It turns integration-level display, extra,
 * click and close events into tracker events, enriched with an ad type, a placement id and ad info
 * found by reflection. The constructor registers the activity listener and four event handlers,
 * and most of their work is posted to the looper thread from getLooperThread(). There the display
 * handler fills adType, placementId, rewardData, adData and extraData, which the other handlers
 * and RewardedListenerProxy later read. A display must come first: the extra handler waits for
 * placementId, and the close handler posts only while adType is set, then clears that state.
 */
package com.dralatec.traceback.integrations.admob;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;

import com.google.android.gms.ads.AdActivity;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.dralatec.traceback.Advertising;
import com.dralatec.traceback.IntegrationUtils;
import com.dralatec.traceback.LocalEvent;
import com.dralatec.traceback.LocalEventConsts;
import com.dralatec.traceback.LocalEventManager;
import com.dralatec.traceback.LogUtils;
import com.dralatec.traceback.SafeRunnable;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

final class RewardedVideoTracker extends AdMobIntegration {
    /**
     * Source bytes for decodeString: each call reads a run of consecutive entries as successive
     * character deltas. Several calls also take their start, length or seed arguments from single
     * entries here, so changing or moving any entry alters every string derived from it.
     */
    static final byte[] TABLE = {85, 122, 127, 84, -18, -3, -12, 19, -4, 18, -46, 27, 35, -23, 34, -13, -25, 37, 6, -15,
            13, 1, 1, -11, 11, -11, -8, 11, 3, -35, 34, 17, -11, 13, -13, 11, 5, -43, 19, 12, -8, -2, -14, -14, 14, -3,
            -12, 19, -4, 18, -52, 41, -3, -4, 9, 6, 45, 0, -3, 3, -82, 71, -2, 15, 0, -11, 5, -7, -71, 73, 5, -8, 9,
            -79, 70, 12, -3, -2, -77, 73, 5, 6, -15, 9, 6, -84, 69, 19, -4, -2, -17, 18, -57, -26, 45, 0, -3, 3, -82,
            69, 19, -4, -2, -17, 2, 17, -11, 5, -7, -71, 65, 3, -68, 73, 5, -8, 9, -79, 45, 0, -3, 3, -82, 67, 15, -13,
            -4, 19, -11, 5, -7, -71, 65, 3, -68, 82, -13, 18, -22, 17, -14, 1, -1, -68, 74, 9, -4, -1, 12, -2, -63, 57,
            8, 0, -8, 5, -7, -55, 51, 13, -10, 14, -3, -6, -5, -54, 57, 6, 6, -69, 51, 3, 15, -69, 59, 5, -9, 13, -4,
            -13, 11, -62, 65, 7, -17, 13, -6, -11, 24, -75, 19, 35, -21, 39, -17, 13, -6, -11, 24, -48, 37, -8, 9, -12,
            15, 3, -69, -4, 0, -2, -1, -11, -33, 33, 35, -23, 34, -13, -25, 37, 6, -15, 13, 1, 1, -11, 11, -11, -8, 11,
            -32, 29, 10, 1, -15, 9, -9, 13, 13, -13, 35, -23, 34, -13, 12, -2, -63, 57, 8, 0, -8, 5, -7, -55, 67, -13,
            18, -22, 17, -14, 1, -1, 5, 6, -15, 2, 11, -17, 19, -11, 6, -1, -35, 26, 20, 9, -31, 27, -38, 37, -4, -5,
            -2, 17, 45, 0, -3, 3, -82, 67, 15, -13, -4, 19, -11, 5, -7, -71, 83, -14, 15, 1, -5, -80, 80, -15, 17, -17,
            12, 6, -57, -26, 45, 0, -3, 3, -82, 71, -2, 15, 0, -11, 5, -7, -71, 79, 7, -17, 13, -6, -11, 24, -48, 37,
            -8, 9, -79, 70, 12, -3, -2, -77, 65, 2, 17, -11, 13, -13, 11, 5};
    /**
     * Not read as a string itself, but combined into decodeString arguments (decodeSeed + 1,
     * decodeSeed | 0xc). It is a non-final static, so changing it changes every key built from it.
     */
    static int decodeSeed = 35;
    /**
     * Set on each accepted display and cleared on close. Null means no ad is being tracked, which
     * the extra handler and the close handler both check before acting.
     */
    Advertising.AdType adType;
    /**
     * Overwritten from the intent extras on each display, filled by scanForAdInfo only while still
     * null, and cleared on close.
     */
    JSONObject rewardData;
    /**
     * Makes the impression-extra event post at most once per display, whether it comes from the
     * display handler or from the delayed extra handler.
     */
    boolean extraSent;
    /**
     * Copy of the display event's data; RewardedListenerProxy copies it again for every video
     * event. Unlike the other per-ad fields, close does not clear it.
     */
    JSONObject adData;
    /**
     * Entries merged into the close and completed events; cleared on close.
     */
    JSONObject extraData;
    /**
     * Set from the first String field in the WebView graph for which extractPackageFromUrl returns
     * non-null. The extra handler keeps polling until it is set.
     */
    String placementId;
    /**
     * Hash of the last WebView accepted for tracking, so a repeated display event for the same
     * view is skipped; it stays 0 until the first accepted display.
     */
    int lastViewHash = 0;

    /**
     * Each handler registered here captures this instance, so its fields are the state shared by
     * every event they receive.
     */
    protected RewardedVideoTracker() {
        // Passes the JSON from buildRegistrationData, which includes AdActivity's class name, to
        // the activity listener setup.
        IntegrationUtils.setupActivityListener(buildRegistrationData());

        // All four event names are a shared constant plus the same two decoded suffixes. Changing
        // the suffix arguments in one registration but not the others would make that handler
        // listen under a different name.
        LocalEventManager.register(LocalEventConsts.EVENT_INTG_AD_DISPLAYED + decodeString((byte) 61, (short) -TABLE[50], (byte) -TABLE[157]) + decodeString((byte) -TABLE[165], (short) TABLE[152], (byte) TABLE[193]), new LocalEvent() {
            @Override
            public void onEvent(final JSONObject eventData, final Object... params) {
                // Moves the work to the looper thread, where the click and close handlers also
                // run, so these field updates are not interleaved with theirs.
                getLooperThread().getHandler().post(new SafeRunnable() {
                    @Override
                    public void safeRun() {
                        // Parameter 0 is cast to the WebView and parameter 1 to the Activity; a
                        // value of another type fails the cast.
                        WebView webView = (WebView) getParam(0, params);
                        Activity activity = (Activity) getParam(1, params);
                        // Avoid processing the same WebView twice
                        if (webView == null || webView.hashCode() == lastViewHash) {
                            return;
                        }

                        // Searches, up to depth 3 and guided by getAdPrefixList, the first value
                        // of the first nested Bundle in the intent extras for a field whose
                        // declared type is Intent.
                        IntegrationUtils.ObjectField field = IntegrationUtils.getObjectField(findFirstBundleValue(activity), new IntegrationUtils.ObjectFieldChecker() {
                            @Override
                            public boolean check(IntegrationUtils.ObjectField field) {
                                return field.getField().getType().equals(Intent.class);
                            }
                        }, new IntegrationUtils.FieldGetter() {
                            @Override
                            public Field[] get(Object obj) {
                                return IntegrationUtils.getFields(obj, true);
                            }
                        }, getAdPrefixList(), 3);
                        // noIntent is true when there is no such field, the Intent is null, or it
                        // has no action. Only then is the display tracked and lastViewHash
                        // updated, so a skipped view can still be handled by a later event.
                        boolean noIntent = !(field != null && field.getValue() != null && ((Intent) field.getValue()).getAction() != null);
                        if (noIntent) {
                            lastViewHash = webView.hashCode();
                            // Searches from the activity, up to depth 5, for a String field whose
                            // value matches, ignoring case, one of the two names built by
                            // decodeTypeName.
                            IntegrationUtils.ObjectField adTypeField = IntegrationUtils.getObjectField(activity, new IntegrationUtils.ObjectFieldChecker() {
                                // Delta table used only by decodeTypeName; entry 12 also supplies
                                // the offset for variant 1.
                                private final byte[] typeTable = {114, -42, -114, -101, 36, -17, -16, -37, -9, -21, -21, -33, -11, -33, -30, -11,
                                        45, -35, -4, -44, -5, -36, -21, -23};

                                @Override
                                public boolean check(IntegrationUtils.ObjectField field) {
                                    if (!field.getField().getType().equals(String.class)) {
                                        return false;
                                    }
                                    if (field.getValue() == null) {
                                        return false;
                                    }
                                    // Variant 1 with offset -typeTable[12] (that is, 11) reads
                                    // entries 16 to 23 for a 9-character name. Variant 0 with
                                    // offset -1 reads entries 4 to 15 for a 13-character name.
                                    return ((String) field.getValue()).equalsIgnoreCase(decodeTypeName(1, (byte) -typeTable[12]).intern())
                                            || ((String) field.getValue()).equalsIgnoreCase(decodeTypeName(0, (byte) -1).intern());
                                }

                                // Builds size = 13 - 4 * variant bytes. The first byte is fixed,
                                // and each next one adds typeTable[index] + 22, with index
                                // starting at offset + 5. new String(bytes, 0) turns each byte
                                // into a char with a zero high byte.
                                private String decodeTypeName(int variant, byte offset) {
                                    int size = 13 - variant * 4;
                                    byte[] decoded = new byte[size];
                                    int index = offset + 4;
                                    int value = 47;
                                    int pos = 0;
                                    while (true) {
                                        index++;
                                        decoded[pos] = (byte) value;
                                        if (++pos == size) {
                                            return new String(decoded, 0);
                                        }
                                        value = value + typeTable[index] + 22;
                                    }
                                }
                            }, new IntegrationUtils.FieldGetter() {
                                @Override
                                public Field[] get(Object obj) {
                                    return IntegrationUtils.getFields(obj, true);
                                }
                            }, getAdPrefixList(), 5);
                            // typeBase is TABLE[69] minus one and also produces the offset
                            // argument (typeBase | 0xb2), so editing that one entry changes both.
                            byte typeBase = (byte) (TABLE[69] - 1);
                            // Falls back to INTERSTITIAL when no matching field or value is found.
                            // Only a value equal, ignoring case, to the decoded name gives
                            // REWARDED_VIDEO.
                            adType = adTypeField == null || adTypeField.getValue() == null ? Advertising.AdType.INTERSTITIAL : (((String) adTypeField.getValue()).equalsIgnoreCase(decodeString(typeBase, (short) (typeBase | 0xb2), (byte) (decodeSeed | 0xc))) ? Advertising.AdType.REWARDED_VIDEO : Advertising.AdType.INTERSTITIAL);

                            if (adType == Advertising.AdType.REWARDED_VIDEO) {
                                // The RewardedVideoAd instance is fetched and its listener
                                // replaced on the main looper, not on the looper thread.
                                new Handler(Looper.getMainLooper()).post(new SafeRunnable() {
                                    @Override
                                    public void safeRun() {
                                        RewardedVideoAd rewardedVideoAd = MobileAds.getRewardedVideoAdInstance(activity);
                                        RewardedVideoAdListener originalListener = rewardedVideoAd.getRewardedVideoAdListener();
                                        // Wraps only once: a listener that is already a proxy is
                                        // left in place, so repeated displays do not nest proxies
                                        // inside each other.
                                        if (!(originalListener instanceof RewardedListenerProxy)) {
                                            rewardedVideoAd.setRewardedVideoAdListener(new RewardedListenerProxy(originalListener));
                                        }
                                    }
                                });
                            }

                            // Clears the per-display state before scanning, so a placement id or
                            // sent flag left from an earlier ad cannot satisfy the checks below.
                            placementId = null;
                            extraSent = false;
                            // adData is the copy that RewardedListenerProxy later reuses as the
                            // base for its video events.
                            adData = IntegrationUtils.copyJSONObject(eventData, true);
                            Intent intent = activity.getIntent();
                            Bundle bundle = intent.getExtras();
                            try {
                                // Reads a Bundle from the extras under a decoded key, then the
                                // same key inside it. Null extras, a missing key or a wrong type
                                // throws; the catch reports the error and leaves rewardData
                                // unchanged.
                                Bundle adBundle = (Bundle) bundle.get(decodeString((byte) TABLE[274], (short) 144, (byte) TABLE[57]));
                                Object adObject = adBundle.get(decodeString((byte) TABLE[274], (short) 144, (byte) TABLE[57]));
                                scanSessionId(adObject);
                                rewardData = parseAdInfoFromObject(adObject);
                            } catch (Exception e) {
                                IntegrationUtils.sendErrorForIntegration(decodeString((byte) (decodeSeed + 1), (short) 203, (byte) TABLE[188]), decodeString((byte) (TABLE[158] - 1), (short) -TABLE[50], (byte) TABLE[31]) + e.getLocalizedMessage(), decodeString((byte) -TABLE[165], (short) 236, (byte) TABLE[158]), e);
                            }
                            // The first scan starts at depth 2, which allows five levels before
                            // the depth-7 cutoff. A second scan from depth 0, with a fresh visited
                            // set, runs only if something is still missing.
                            scanSessionId(webView);
                            scanForAdInfo(webView, 2, new HashSet<Object>());
                            if (placementId == null || adType == null || rewardData == null) {
                                scanForAdInfo(webView, 0, new HashSet<Object>());
                            }
                            JSONObject copy = IntegrationUtils.copyJSONObject(eventData);
                            // Posted even when placementId or rewardData are still null after both
                            // scans.
                            LocalEventManager.post(LocalEventConsts.EVENT_AD_DISPLAYED, buildClickData(copy, adType, placementId, rewardData));

                            // Post the extra right away when the ad info already carries it
                            if (rewardData != null) {
                                // When the ad info carries package info, the extra is posted at
                                // once and marked sent, so the delayed handler skips it. extraData
                                // is copied before the copyJSONEntries call, so it holds only the
                                // package info.
                                JSONObject packageInfo = extractAdPackageInfo(rewardData);
                                if (packageInfo != null) {
                                    extraSent = true;
                                    extraData = IntegrationUtils.copyJSONObject(packageInfo);
                                    IntegrationUtils.copyJSONEntries(packageInfo, rewardData);
                                    LocalEventManager.post(LocalEventConsts.EVENT_IMP_EXTRA, buildClickData(IntegrationUtils.copyJSONObject(eventData), adType, placementId, packageInfo));
                                }
                            }
                        }
                    }
                });
            }
        });

        LocalEventManager.register(LocalEventConsts.EVENT_INTG_AD_DISPLAYED_EXTRA + decodeString((byte) 61, (short) -TABLE[50], (byte) -TABLE[157]) + decodeString((byte) -TABLE[165], (short) TABLE[152], (byte) TABLE[193]), new LocalEvent() {
            @Override
            public void onEvent(final JSONObject eventData, final Object... params) {
                // Events with none of final URL, destination URL or advertiser id are dropped
                // without scheduling anything.
                if (!eventData.has(LocalEventConsts.EVENT_KEY_FINAL_URL) && !eventData.has(LocalEventConsts.EVENT_KEY_DESTINATION_URL) && !eventData.has(LocalEventConsts.EVENT_KEY_ADVERTISER_ID)) {
                    return;
                }

                // Process the URL on delay, once the content parsing has made the
                // placementId available.
                getLooperThread().getHandler().postDelayed(new SafeRunnable() {
                    @Override
                    public void safeRun() {
                        // Re-posts itself every 100 ms for as long as placementId stays null while
                        // an ad is shown; after a close (adType cleared) the extra event is dropped.
                        if (adType == null) {
                            return;
                        }
                        if (placementId == null) {
                            getLooperThread().getHandler().postDelayed(this, 100L);
                        } else if (!extraSent) {
                            extraSent = true;
                            // extraData is stored without the timestamp key, so no timestamp from
                            // this event is among the entries later merged from it.
                            extraData = IntegrationUtils.copyJSONObject(eventData);
                            extraData.remove(LocalEventConsts.EVENT_KEY_TIMESTAMP);
                            // Unlike the display-time extra, no ad info is attached; only this
                            // event's data is passed.
                            LocalEventManager.post(LocalEventConsts.EVENT_IMP_EXTRA, buildClickData(eventData, adType, placementId, null));
                        }
                    }
                }, 100L);
            }
        });

        LocalEventManager.register(LocalEventConsts.EVENT_INTG_AD_CLICKED + decodeString((byte) 61, (short) -TABLE[50], (byte) -TABLE[157]) + decodeString((byte) -TABLE[165], (short) TABLE[152], (byte) TABLE[193]), new LocalEvent() {
            @Override
            public void onEvent(final JSONObject eventData, final Object... params) {
                getLooperThread().getHandler().post(new SafeRunnable() {
                    @Override
                    public void safeRun() {
                        // Reads the fields on the looper thread when the task runs, so a click
                        // processed after close sees them cleared.
                        handleClick(eventData, adType, placementId, rewardData, extraData);
                    }
                });
            }
        });

        LocalEventManager.register(LocalEventConsts.EVENT_INTG_AD_CLOSED + decodeString((byte) 61, (short) -TABLE[50], (byte) -TABLE[157]) + decodeString((byte) -TABLE[165], (short) TABLE[152], (byte) TABLE[193]), new LocalEvent() {
            @Override
            public void onEvent(final JSONObject eventData, final Object... params) {
                getLooperThread().getHandler().post(new SafeRunnable() {
                    @Override
                    public void safeRun() {
                        // A close with no tracked ad is ignored. Clearing adType afterwards also
                        // ends any pending extra poll; adData, extraSent and lastViewHash are left
                        // as they are.
                        if (adType != null) {
                            if (extraData != null) {
                                IntegrationUtils.copyJSONEntries(eventData, extraData);
                            }
                            LocalEventManager.post(LocalEventConsts.EVENT_AD_CLOSED, buildClickData(eventData, adType, placementId, rewardData));
                            placementId = null;
                            adType = null;
                            rewardData = null;
                            extraData = null;
                        }
                    }
                });
            }
        });
    }

    // Returns the first value of the first nested Bundle in the activity's intent extras
    private static Object findFirstBundleValue(Activity activity) {
        // Only the first key whose value is a Bundle is used, and within it the first key that
        // keySet returns. An empty nested Bundle throws on index 0; that and any other exception
        // is reported and yields null.
        try {
            Intent intent = activity.getIntent();
            Bundle bundle = intent.getExtras();
            if (bundle == null) {
                return null;
            }

            for (String key : bundle.keySet()) {
                if (bundle.get(key) instanceof Bundle) {
                    Bundle nestedBundle = bundle.getBundle(key);
                    return nestedBundle.get((String) nestedBundle.keySet().toArray()[0]);
                }
            }
            return null;
        } catch (Exception exc) {
            IntegrationUtils.sendErrorForIntegration(decodeString((byte) (decodeSeed + 1), (short) 203, (byte) TABLE[188]), decodeString((byte) (TABLE[158] - 1), (short) 308, (byte) TABLE[31]), decodeString((byte) -TABLE[165], (short) 236, (byte) TABLE[158]), exc);
        }
        return null;
    }

    // Walks the object graph by reflection until both the placement id and the ad info are found
    private void scanForAdInfo(Object obj, final int depth, Set<Object> visited) {
        // Depth counts up to 7, so a scan started at 0 goes seven levels deep and one started at 2
        // goes five.
        if (depth == 7) {
            return;
        }

        // visited is shared by the whole scan, so cycles end here. HashSet uses equals, so an
        // object equal to one already seen is skipped too.
        if (obj == null || visited.contains(obj)) {
            return;
        }

        // Activities are never descended into, even when a field refers to one.
        if (obj instanceof Activity) {
            return;
        }

        visited.add(obj);

        Field[] fields = IntegrationUtils.getFields(obj, true);
        for (Field field : fields) {
            try {
                field.setAccessible(true);
                Object fieldObj = field.get(obj);

                // Every field value, of any type, is offered to parseAdInfoFromObject until ad
                // info is found.
                if (rewardData == null) {
                    rewardData = parseAdInfoFromObject(fieldObj);
                }

                // Only the first String whose extractPackageFromUrl result is non-null sets
                // placementId; later ones are ignored.
                if (field.getType().equals(String.class)) {
                    if (placementId == null) {
                        String fieldVal = (String) field.get(obj);
                        if (fieldVal != null) {
                            String packageName = extractPackageFromUrl(fieldVal);
                            if (packageName != null) {
                                placementId = packageName;
                            }
                        }
                    }
                } else {
                    // Weak references are followed to their referent. Any other non-null value is
                    // descended into only when its class name starts with one of two decoded
                    // prefixes.
                    if (field.get(obj) instanceof WeakReference && ((WeakReference) field.get(obj)).get() != null) {
                        scanForAdInfo(((WeakReference) field.get(obj)).get(), depth + 1, visited);
                    } else if (field.get(obj) instanceof Object) {
                        if (field.get(obj).getClass().getName().startsWith(decodeString((byte) TABLE[274], (short) 240, (byte) TABLE[56])) || field.get(obj).getClass().getName().startsWith(decodeString((byte) TABLE[232], (short) 199, (byte) TABLE[158]))) {
                            scanForAdInfo(field.get(obj), depth + 1, visited);
                        }
                    }
                }

                // Keeps scanning until placementId is set, then returns once rewardData is also
                // present. Each caller repeats this check after its recursive call, so the whole
                // scan unwinds.
                if (placementId == null) {
                    continue;
                }

                if (rewardData != null) {
                    return;
                }
            } catch (IllegalAccessException e) {
                // An inaccessible field is reported and skipped, and the loop continues; other
                // exception types are not caught here.
                IntegrationUtils.sendErrorForIntegration(decodeString((byte) (decodeSeed + 1), (short) 203, (byte) TABLE[188]), decodeString((byte) (TABLE[158] - 1), (short) 90, (byte) -TABLE[276]), decodeString((byte) -TABLE[165], (short) 236, (byte) TABLE[158]), e);
            }
        }
    }

    /**
     * Puts AdActivity's class name, the same suffix used in the event names, queryTemplate, the
     * number 1000 and true under decoded keys. A JSONException is only logged, and the partly
     * filled object is still returned.
     */
    private static JSONObject buildRegistrationData() {
        JSONObject data = new JSONObject();
        try {
            data.put(decodeString((byte) -TABLE[138], (short) TABLE[188], (byte) (TABLE[51] + 1)), AdActivity.class.getName());
            data.put(decodeString((byte) TABLE[44], (short) 258, (byte) (TABLE[51] + 1)), decodeString((byte) -TABLE[165], (short) TABLE[152], (byte) TABLE[193]));
            byte trackerBase = (byte) TABLE[20];
            data.put(decodeString(trackerBase, (short) (trackerBase | 0x102), (byte) -TABLE[10]), queryTemplate);
            byte intervalBase = (byte) TABLE[57];
            short intervalOffset = (short) intervalBase;
            data.put(decodeString(intervalBase, intervalOffset, (byte) (intervalOffset | 0x2f)), 1000);
            byte flagBase = (byte) TABLE[104];
            short flagOffset = (short) TABLE[17];
            data.put(decodeString(flagBase, flagOffset, (byte) (flagOffset + 3)), true);
        } catch (JSONException e) {
            LogUtils.LogError(decodeString((byte) (decodeSeed + 1), (short) 203, (byte) TABLE[188]), decodeString((byte) (TABLE[158] - 1), (short) 280, (byte) TABLE[11]) + e + decodeString((byte) 87, (short) 234, (short) 53) + e.getLocalizedMessage());
        }
        return data;
    }

    /**
     * Wraps the app's listener and forwards every callback to the delegate when it is non-null. It
     * also posts tracker events for start, completion, reward and skip.
     */
    final class RewardedListenerProxy implements RewardedVideoAdListener {
        private RewardedVideoAdListener delegate;
        /**
         * Set by onRewarded and cleared by onRewardedVideoStarted; read by onRewardedVideoAdClosed
         * to decide whether to post the skipped event.
         */
        private boolean rewarded;

        RewardedListenerProxy(RewardedVideoAdListener delegate) {
            this.delegate = delegate;
        }

        /**
         * Pure pass-through: with a null delegate the callback is dropped.
         */
        @Override
        public void onRewardedVideoAdLoaded() {
            if (delegate != null) {
                delegate.onRewardedVideoAdLoaded();
            }
        }

        @Override
        public void onRewardedVideoAdOpened() {
            if (delegate != null) {
                delegate.onRewardedVideoAdOpened();
            }
        }

        /**
         * Runs on the caller's thread. rewarded is cleared so a close without onRewarded counts as
         * skipped. The started event is posted to the looper thread, as the skipped one is at close.
         */
        @Override
        public void onRewardedVideoStarted() {
            rewarded = false;
            getLooperThread().getHandler().post(new SafeRunnable() {
                @Override
                public void safeRun() {
                    // adData is copied for each event so the posted data and the shared copy stay
                    // separate.
                    JSONObject eventData = IntegrationUtils.copyJSONObject(adData);
                    LocalEventManager.post(LocalEventConsts.EVENT_VIDEO_STARTED, buildClickData(eventData, adType, placementId, rewardData));
                }
            });

            if (delegate != null) {
                delegate.onRewardedVideoStarted();
            }
        }

        @Override
        public void onRewardedVideoAdClosed() {
            // Like the started event, this is posted to the looper thread, which reads adType,
            // placementId and rewardData there.
            if (!rewarded) {
                // Posted only when onRewarded has not run since the last start, or never ran at
                // all.
                getLooperThread().getHandler().post(new SafeRunnable() {
                    @Override
                    public void safeRun() {
                        JSONObject eventData = IntegrationUtils.copyJSONObject(adData);
                        LocalEventManager.post(LocalEventConsts.EVENT_VIDEO_SKIPPED, buildClickData(eventData, adType, placementId, rewardData));
                    }
                });
            }

            if (delegate != null) {
                delegate.onRewardedVideoAdClosed();
            }
        }

        @Override
        public void onRewarded(RewardItem reward) {
            // Unlike start and close, this posts directly on the calling thread and reads adType,
            // placementId and rewardData there.
            rewarded = true;

            // The completed event gets adData plus extraData. The rewarded event gets a fresh
            // adData copy with amount and type but no extraData.
            JSONObject eventData = IntegrationUtils.copyJSONObject(adData);
            if (extraData != null) {
                IntegrationUtils.copyJSONEntries(eventData, extraData);
            }
            LocalEventManager.post(LocalEventConsts.EVENT_VIDEO_COMPLETED, buildClickData(eventData, adType, placementId, rewardData));

            eventData = IntegrationUtils.copyJSONObject(adData);
            try {
                eventData.put(LocalEventConsts.EVENT_KEY_REWARD, reward.getAmount());
                eventData.put(LocalEventConsts.EVENT_KEY_REWARD_TYPE, reward.getType());
            } catch (JSONException e) {
                // A failed put is only logged; the rewarded event is still posted without the
                // reward fields.
                byte messageBase = (byte) (TABLE[158] - 1);
                LogUtils.LogError(decodeString((byte) (decodeSeed + 1), (short) 203, (byte) TABLE[188]), decodeString(messageBase, (short) (messageBase | 0x40), (byte) -TABLE[16]), e);
            }
            LocalEventManager.post(LocalEventConsts.EVENT_AD_REWARDED, buildClickData(eventData, adType, placementId, rewardData));

            if (delegate != null) {
                delegate.onRewarded(reward);
            }
        }

        @Override
        public void onRewardedVideoAdLeftApplication() {
            if (delegate != null) {
                delegate.onRewardedVideoAdLeftApplication();
            }
        }

        @Override
        public void onRewardedVideoAdFailedToLoad(int errorCode) {
            if (delegate != null) {
                delegate.onRewardedVideoAdFailedToLoad(errorCode);
            }
        }
    }

    /**
     * Returns an interned string of 56 - len characters. The first is 119 - k and each next adds
     * the following TABLE entry, starting at q + 4. For len 53 the result has three characters,
     * built from 119 - k, then plus TABLE[q + 4], then plus TABLE[q + 5].
     */
    private static String decodeString(byte k, short q, short len) {
        int l = 56 - len;
        byte[] decodedChars = TABLE;
        byte[] encodedBytes = new byte[l];
        int i = q + 4;
        int j = 119 - k;
        int i2 = 0;
        while (true) {
            int next = i2 + 1;
            encodedBytes[i2] = (byte) j;
            if (next == l) {
                // The zero high byte maps each byte to one char. Interning makes repeated calls
                // with the same arguments return the same instance.
                return (new String(encodedBytes, 0)).intern();
            }
            j += decodedChars[i];
            i++;
            i2 = next;
        }
    }

}
