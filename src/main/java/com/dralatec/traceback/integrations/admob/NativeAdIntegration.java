/*
 * Hooks AdMob native app-install and content ad views to report their displays and clicks as local
 * events. The constructor registers both view classes with IntegrationUtils, listens for their
 * displayed events, and starts a looper thread whose handler receives all event work. On each
 * display, the ad's child views get wrapped click listeners and an ImpressionRunnable is queued.
 * Impressions pass through the shared hash set and a visibility check before postAdDisplayed;
 * clicks go through ClickRunnable. The ad JSON, ad key and session id are found by reflective
 * searches of the view's fields, and JSON keys and log texts come from decodeString.
 */
package com.dralatec.traceback.integrations.admob;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.ads.formats.NativeAdView;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.dralatec.traceback.IntegrationUtils;
import com.dralatec.traceback.LocalEvent;
import com.dralatec.traceback.LocalEventConsts;
import com.dralatec.traceback.LocalEventManager;
import com.dralatec.traceback.LogUtils;
import com.dralatec.traceback.SafeRunnable;

import java.util.HashSet;

import org.json.JSONException;
import org.json.JSONObject;

final class NativeAdIntegration extends AdMobIntegration {
    /**
     * Byte table that decodeString walks, reading a run that starts at its offset plus 4. Several
     * call sites also pass single bytes from it as decodeString arguments.
     */
    static final byte[] encodedStrings = {27, -15, 114, -58, 44, -1, -4, 2, -83, 70, -3, 14, -1, -12, 4, -8, -72, 72, 3, 2, -81, 68, 18, -5, -3, -18, 34, -69, 84, -8, -6, 10, -85, 72, -6, -69, 69, 2, -5, 6, -9, -69, 77, 0, 4, -85, 69, 8, 5, -8, -11, -69, 72, 4, -79, 36, 5, -16, 12, -1, 2, -6, 3, -16, -2, -69, 86, -16, 0, 2, -8, -70, 86, -23, 7, 10, -12, 4, -8, -72, 69, 8, 2, -83, 39, 24, 12, -11, 7, -8, 12, 44, -1, -4, 2, -83, 70, -3, 14, -1, -12, 4, -8, -72, 64, 2, 17, -18, 12, 1, -12, 9, -15, 12, -83, 72, 4, -9, 8, -80, 69, 2, -5, 6, -9, -69, 64, 18, -85, 67, 0, 10, 3, -13, -73, 2, -15, 18, -5, 17, -53, 40, -12, 17, -1, -38, 18, 11, -9, 34, -24, 33, -14, -21, 18, 18, -12, 12, -18, -37, 34, 17, -22, 12, -12, 1, -2, -34, 43, -2, 5, -16, 8, 5, -5, -1, -3, -2, -12, -34, 32, 34, -24, 33, -14, -21, 18, 18, -12, 12, -18, -37, 34, 17, -22, 12, -12, 1, -2, -25, 28, 9, 0, -16, 8, -10, 12, 44, -1, -4, 2, -83, 70, -3, 14, -1, -12, 4, -8, -72, 82, -16, 6, -76, 85, -18, 12, 0, -11, 5, -2, 8, -4, -7, 7, -13, 1, 1, 16, -12, 5, -2, 4, 9, -38, 18, 18, -12, 12, -18, -37, 34, 6, -3, -6, 7, -3, -18, 1, 7, -3, 4, -8, -9, 21, -4, -7, 6, -21, 1, 12, -11, -6, 1, 1, 16, -12, 5, -2, 4, 12, -14, 34, -24, 33, -14, -4, -7, 34, -24, 33, -14, -21, 18, 18, -12, 12, -18, -37, 34, 17, -22, 12, -12, 1, -2, -36, 46, -1, -40, 36, 4, 0, -20, 10, -1, 4, 5, -16, 1, 10, -18, 18, -12, 5, -2, -36, 25, 19, 8, 2, -16, 1, -19, 17, 8, -11, -36, 42, -1, -40, 48, -18, 8, 5, -2, 34, 17, -18, 12, 1, -12, 9, -15, 12, -83, 72, 4, -9, 8, -80, 69, 2, -5, 6, -9, -69, 77, 0, 4, -85, 69, 8, 5, -8, -11, -69, 72, 4, -79, 44, -1, -4, 2, -83, 66, 14, -14, -5, 18, -12, 4, -8, -72, 82, -15, 14, 0, -6, -81, 79, -16, 16, -18, 11, 5, -58, -27, -16, 6, -44, 85, -18, 12, 0, -11, 5, -2, -79, 69, 2, -5, 6, -9, -69, 77, 0, 4, -85, 69, 8, 5, -8, -11, 44, -1, -4, 2, -83, 70, -3, 14, -1, -12, 4, -8, -72, 64, 2, -69, 84, -8, -6, 10, -85, 64, 18, -85, 67, 0, 10, 3, -13, -73, -68, 44, 6, 2, 4, -14, 10, -14, 21, -4, -7};
    static int keyOffset = 16;
    static int cycleIndex = 0;
    static int cycleSeed = 1;
    /**
     * Created on the looper thread started by the constructor; other code reads it through
     * awaitHandler, which waits on this object's monitor until it is set.
     */
    private Handler handler;

    /**
     * hashCode values of ad JSON objects already counted as impressions, stored as boxed Integers.
     * It is touched only through the synchronized hasHash, addHash and removeHash.
     */
    private HashSet shownAdHashes = new HashSet();

    /**
     * Starting depths for the reflective searches. findAdJson and findAdKey raise them by one on
     * each miss and never lower them below 20 once there, so a deeper depth found once is kept for
     * later calls.
     */
    int adJsonSearchDepth = 4;
    int adKeySearchDepth = 6;

    /**
     * Builds the description that setupViewListeners receives for one view class: the class name,
     * an event suffix and two true flags, under keys produced by decodeString. If a put fails, the
     * error is logged and the partly filled entry is still returned.
     */
    private static JSONObject buildEntry(String viewClassName, String eventSuffix) {
        JSONObject entry = new JSONObject();
        try {
            entry.put(decodeString((short) 131, (byte) 65, (byte) (keyOffset | 14)), viewClassName);
            entry.put(decodeString((short) (keyOffset | 296), (byte) -encodedStrings[134], (byte) (keyOffset | 15)), eventSuffix);
            entry.put(decodeString((short) 239, (byte) -encodedStrings[134], (byte) (encodedStrings[55] - 1)), true);
            entry.put(decodeString((short) 325, (byte) encodedStrings[9], (byte) encodedStrings[0]), true);
        } catch (JSONException e) {
            LogUtils.LogError(decodeString((short) 170, (byte) (keyOffset | 35), (byte) encodedStrings[147]), decodeString((short) (keyOffset | 360), (byte) -encodedStrings[159], (byte) keyOffset) + e + decodeString((short) (keyOffset | 260), (byte) encodedStrings[43], (byte) encodedStrings[338]) + e.getLocalizedMessage());
            return entry;
        }
        cycleIndex = (cycleSeed + 29) % 128;
        return entry;
    }

    NativeAdIntegration() {
        // The same decodeString arguments end the event name registered below for app-install
        // views, so that registration matches this entry's suffix.
        IntegrationUtils.setupViewListeners(buildEntry(NativeAppInstallAdView.class.getName(), decodeString((short) (keyOffset | 268), (byte) encodedStrings[151], (byte) (keyOffset + 0))));
        // The content-ad entry likewise shares its suffix arguments with the second registration
        // below.
        IntegrationUtils.setupViewListeners(buildEntry(NativeContentAdView.class.getName(), decodeString((short) (keyOffset | 129), (byte) encodedStrings[151], (byte) encodedStrings[328])));
        final NativeAdIntegration self = this;
        LocalEventManager.register(LocalEventConsts.EVENT_INTG_AD_DISPLAYED + decodeString((short) (keyOffset | 35), (byte) (keyOffset | 10), (byte) encodedStrings[4]) + decodeString((short) (keyOffset | 268), (byte) encodedStrings[151], (byte) (keyOffset + 0)), new LocalEvent() {
            @Override
            public final void onEvent(JSONObject eventData, Object... objects) {
                // Wraps this ad view's click listeners and queues its impression check.
                self.wrapClickListeners(eventData, (NativeAppInstallAdView) getParam(0, objects));
            }
        });
        LocalEventManager.register(LocalEventConsts.EVENT_INTG_AD_DISPLAYED + decodeString((short) (keyOffset | 35), (byte) (keyOffset | 10), (byte) encodedStrings[4]) + decodeString((short) (keyOffset | 129), (byte) encodedStrings[151], (byte) encodedStrings[328]), new LocalEvent() {
            @Override
            public final void onEvent(JSONObject eventData, Object... objects) {
                self.wrapClickListeners(eventData, (NativeContentAdView) getParam(0, objects));
            }
        });
        // A dedicated looper thread. Handler() with no argument binds to the current thread's
        // looper, so Looper.prepare must run first. The thread then wakes any caller blocked in
        // awaitHandler and loops, processing posted runnables in order.
        new Thread(new SafeRunnable() {
            @Override
            public final void safeRun() {
                Looper.prepare();
                // The handler is set and notifyAll is called under the same monitor awaitHandler
                // waits on, so a waiting caller sees the new handler when it wakes.
                synchronized (self) {
                    self.handler = new Handler();
                    self.notifyAll();
                }
                Looper.loop();
            }
        }).start();
    }

    // Builds a string from the encoded table, starting at the given offset
    static String decodeString(short offset, byte seed, byte lengthKey) {
        byte[] table = encodedStrings;
        // The output length is 45 minus lengthKey. The first character is seed plus 32, and each
        // later one adds the next table byte plus 1, reading from offset plus 4. For example,
        // lengthKey 43 gives two characters: seed+32, then that value plus table[offset+4] plus 1.
        // lengthKey must be below 45: at 45 the first write throws, and above it the array
        // allocation throws.
        int length = 45 - lengthKey;
        byte[] decoded = new byte[length];
        int index = offset + 4;
        int value = seed + 32;
        int pos = 0;
        while (true) {
            int next = pos + 1;
            decoded[pos] = (byte) value;
            if (next == length) {
                // Interning makes equal decoded strings share one instance.
                return new String(decoded, 0).intern();
            } else {
                value = value + table[index] + 1;
                index++;
                pos = next;
            }
        }
    }

    /**
     * ImpressionRunnable calls hasHash and then addHash as two steps. Every ImpressionRunnable is
     * posted to the one handler thread, so two of them do not interleave between those calls.
     */
    synchronized boolean hasHash(int hash) {
        return this.shownAdHashes.contains(hash);
    }

    synchronized void addHash(int hash) {
        this.shownAdHashes.add(hash);
    }

    /**
     * Installs a ClickListenerWrapper on a child view while keeping the app's own listener. If the
     * view already carries a wrapper, that wrapper's inner listener is reused, so a repeated
     * display replaces the click action instead of nesting wrappers. A null child view is skipped.
     */
    private void wrapClickListener(View v, ClickRunnable clickAction) {
        if (v != null) {
            View.OnClickListener originalListener = IntegrationUtils.getOnClickListener(v);
            if (!(originalListener instanceof ClickListenerWrapper)) {
                v.setOnClickListener(new ClickListenerWrapper(originalListener, clickAction));
            } else {
                v.setOnClickListener(new ClickListenerWrapper(((ClickListenerWrapper) originalListener).wrappedListener, clickAction));
            }
        }
    }

    /**
     * Creates one ClickRunnable per display and shares it among all the ad's child views. The
     * impression check is queued afterwards. A view of neither subclass gets no click wrapping but
     * still gets the impression check.
     */
    private void wrapClickListeners(JSONObject data, NativeAdView adView) {
        if (adView instanceof NativeAppInstallAdView) {
            NativeAppInstallAdView appInstallAdView = (NativeAppInstallAdView) adView;
            ClickRunnable clickAction = new ClickRunnable(this, adView, data);
            wrapClickListener(appInstallAdView.getCallToActionView(), clickAction);
            wrapClickListener(appInstallAdView.getBodyView(), clickAction);
            wrapClickListener(appInstallAdView.getHeadlineView(), clickAction);
            wrapClickListener(appInstallAdView.getIconView(), clickAction);
            wrapClickListener(appInstallAdView.getImageView(), clickAction);
            wrapClickListener(appInstallAdView.getMediaView(), clickAction);
            wrapClickListener(appInstallAdView.getPriceView(), clickAction);
            wrapClickListener(appInstallAdView.getStoreView(), clickAction);
            wrapClickListener(appInstallAdView.getStarRatingView(), clickAction);
        } else if (adView instanceof NativeContentAdView) {
            NativeContentAdView contentAdView = (NativeContentAdView) adView;
            ClickRunnable clickAction = new ClickRunnable(this, adView, data);
            wrapClickListener(contentAdView.getCallToActionView(), clickAction);
            wrapClickListener(contentAdView.getBodyView(), clickAction);
            wrapClickListener(contentAdView.getHeadlineView(), clickAction);
            wrapClickListener(contentAdView.getLogoView(), clickAction);
            wrapClickListener(contentAdView.getImageView(), clickAction);
            wrapClickListener(contentAdView.getAdvertiserView(), clickAction);
        }
        // awaitHandler can block this caller until the looper thread has created the handler.
        awaitHandler().post(new ImpressionRunnable(this, adView, data));
    }

    /**
     * Runs the tracking action first and the app's original listener second, so the click data is
     * gathered before the app reacts to the click.
     */
    private final class ClickListenerWrapper implements View.OnClickListener {
        private View.OnClickListener wrappedListener;
        private ClickRunnable clickAction;

        ClickListenerWrapper(View.OnClickListener wrappedListener, ClickRunnable clickAction) {
            this.wrappedListener = wrappedListener;
            this.clickAction = clickAction;
        }

        @Override
        public final void onClick(View v) {
            // run() is called directly on the thread delivering the click, so ClickRunnable's
            // reflective lookups happen there. Only the event building is moved to the handler
            // thread.
            this.clickAction.run();
            if (this.wrappedListener != null) {
                this.wrappedListener.onClick(v);
            }
        }
    }

    // Blocks until the background thread has created the handler
    final synchronized Handler awaitHandler() {
        if (this.handler != null) {
            return this.handler;
        }
        try {
            wait();
        } catch (InterruptedException e) {
            LogUtils.LogError(decodeString((short) 170, (byte) (keyOffset | 35), (byte) encodedStrings[147]), decodeString((short) (keyOffset | 35), (byte) (encodedStrings[338] - 1), (byte) encodedStrings[47]), e);
            return this.handler;
        }
        cycleIndex = (cycleSeed + 85) % 128;
        return this.handler;
    }

    /**
     * Starts from the package info extracted from the view data. If that is null, a new object
     * gets a destination URL read from the first entry of a nested array in the ad JSON. The final
     * URL is added from the same entry when absent, as an empty string if the entry lacks it. Any
     * failure is reported, and urlData is returned as it stands, which can be null. Failures
     * include null adData, a missing nested key or an empty array.
     */
    static JSONObject resolveFinalUrl(JSONObject finalData, JSONObject adData) {
        JSONObject urlData = extractAdPackageInfo(finalData);
        try {
            JSONObject adObject = adData.getJSONObject(decodeString((short) (keyOffset | 236), (byte) encodedStrings[28], (byte) -encodedStrings[313]));
            JSONObject imageObject = adObject.getJSONArray(decodeString((short) 227, (byte) encodedStrings[129], (byte) encodedStrings[180])).getJSONObject(0);
            if (urlData == null) {
                urlData = new JSONObject();
                urlData.put(LocalEventConsts.EVENT_KEY_DESTINATION_URL, imageObject.getString(decodeString((short) (keyOffset | 266), (byte) encodedStrings[224], (byte) encodedStrings[338])));
            }
            if (!urlData.has(LocalEventConsts.EVENT_KEY_FINAL_URL)) {
                // The nested lookups above run even when urlData came from the view data, so a
                // failure there skips this final URL step.
                cycleSeed = (cycleIndex + 75) % 128;
                urlData.put(LocalEventConsts.EVENT_KEY_FINAL_URL, imageObject.optString(decodeString((short) 460, (byte) encodedStrings[224], (byte) encodedStrings[151])));
            }
        } catch (Exception e) {
            IntegrationUtils.sendErrorForIntegration(decodeString((short) 170, (byte) (keyOffset | 35), (byte) encodedStrings[147]), decodeString((short) encodedStrings[43], (byte) -encodedStrings[159], (byte) -encodedStrings[162]), decodeString((short) (keyOffset | 262), (byte) encodedStrings[151], (byte) encodedStrings[141]), e);
            return urlData;
        }
        cycleIndex = (cycleSeed + 83) % 128;
        return urlData;
    }

    /**
     * Called from FrameVisibilityListener when the view is detached before it shows, so the same
     * ad can be counted again on a later display.
     */
    final synchronized void removeHash(int hash) {
        this.shownAdHashes.remove(hash);
    }

    /**
     * The display time is captured on the calling thread, the main thread in the visibility
     * checks, before the event is built on the handler thread.
     */
    void postAdDisplayed(JSONObject sourceData, String adKey, JSONObject adData, JSONObject finalData) {
        long currentTimeInMillis = IntegrationUtils.currentTimeInMillis();
        awaitHandler().post(new AdEventRunnable(this, sourceData, currentTimeInMillis, adData, finalData, LocalEventConsts.EVENT_AD_DISPLAYED, adKey));
    }

    /**
     * Searches the view's fields for a JSONObject that JsonFieldChecker accepts, limited by
     * adJsonSearchDepth. Each miss raises the depth by one and retries; once the depth passes 10
     * the miss is reported with the depth and null is returned. Example: starting at 4, a view
     * with no match is searched at depths 4 through 10, then the depth becomes 11 and the call
     * gives up. The next call searches once at 11, moves to 12 and gives up.
     */
    JSONObject findAdJson(NativeAdView nativeAdView) {
        while (true) {
            IntegrationUtils.ObjectField adJsonField = IntegrationUtils.getObjectField(nativeAdView, new JsonFieldChecker(), new ViewFieldsGetter(), getAdPrefixList(), adJsonSearchDepth);
            if (adJsonField != null) {
                return (JSONObject) adJsonField.getValue();
            }
            // Retry with the next value until it passes 10, then report and give up
            if (++adJsonSearchDepth > 10) {
                // The depth is held at 20: a miss at 20 makes it 21, it is reset to 20, and later
                // calls keep searching at 20.
                if (adJsonSearchDepth > 20) {
                    cycleSeed = (cycleIndex + 89) % 128;
                    adJsonSearchDepth = 20;
                }
                IntegrationUtils.sendErrorForIntegration(decodeString((short) 170, (byte) (keyOffset | 35), (byte) encodedStrings[147]), decodeString((short) (keyOffset | 71), (byte) -encodedStrings[159], (byte) encodedStrings[43]) + adJsonSearchDepth, decodeString((short) (keyOffset | 262), (byte) encodedStrings[151], (byte) encodedStrings[141]), new RuntimeException(decodeString((short) (keyOffset | 326), (byte) encodedStrings[151], (byte) encodedStrings[31]) + nativeAdView));
                return null;
            }
        }
    }

    /**
     * Uses the same retry scheme as findAdJson, starting from adKeySearchDepth (initially 6, so
     * depths 6 through 10 are tried first). It accepts a String field that StringFieldChecker
     * passes.
     */
    String findAdKey(NativeAdView nativeAdView) {
        while (true) {
            IntegrationUtils.ObjectField keyField = IntegrationUtils.getObjectField(nativeAdView, new StringFieldChecker(), new ViewFieldsGetterSecond(), getAdPrefixList(), adKeySearchDepth);
            if (keyField != null) {
                return (String) keyField.getValue();
            }
            // Retry with the next value until it passes 10, then report and give up
            if (++adKeySearchDepth > 10) {
                if (adKeySearchDepth > 20) {
                    cycleSeed = (cycleIndex + 41) % 128;
                    adKeySearchDepth = 20;
                }
                IntegrationUtils.sendErrorForIntegration(decodeString((short) 170, (byte) (keyOffset | 35), (byte) encodedStrings[147]), decodeString((short) 430, (byte) -encodedStrings[159], (byte) encodedStrings[11]) + adKeySearchDepth, decodeString((short) (keyOffset | 262), (byte) encodedStrings[151], (byte) encodedStrings[141]), new RuntimeException(decodeString((short) -encodedStrings[162], (byte) encodedStrings[151], (byte) -encodedStrings[1]) + nativeAdView));
                return null;
            }
        }
    }

    /**
     * Makes a single search at fixed depth 5 for a String field with StringPrefixFieldChecker's
     * prefix, with no retry. A miss is reported and returns null, and while the owner's session id
     * stays null ImpressionRunnable tries again on the next new ad.
     */
    String findSessionId(NativeAdView nativeAdView) {
        IntegrationUtils.ObjectField sessionIdField = IntegrationUtils.getObjectField(nativeAdView, new StringPrefixFieldChecker(), new ViewFieldsGetterAlt(), getAdPrefixList(), 5);
        if (sessionIdField == null) {
            IntegrationUtils.sendErrorForIntegration(decodeString((short) 170, (byte) (keyOffset | 35), (byte) encodedStrings[147]), decodeString((short) 203, (byte) -encodedStrings[159], (byte) -encodedStrings[313]), decodeString((short) (keyOffset | 262), (byte) encodedStrings[151], (byte) encodedStrings[141]), new RuntimeException(decodeString((short) (keyOffset | 388), (byte) (keyOffset | 35), (byte) encodedStrings[22])));
            return null;
        }
        cycleSeed = (cycleIndex + 37) % 128;
        return (String) sessionIdField.getValue();
    }

    /**
     * Stores the ad JSON's hashCode in hex under the ad hash key; for example, 255 gives "ff" and
     * -1 gives "ffffffff". With null ad data, or a hashCode of exactly 0, a false flag is stored
     * under a decoded key instead. A failed put is ignored.
     */
    static void putAdHash(JSONObject data, JSONObject adData) {
        int adHash = adData != null ? adData.hashCode() : 0;
        try {
            switch (adHash != 0 ? 1 : 0) {
                case 0:
                    data.put(decodeString((short) (keyOffset | 232), (byte) (encodedStrings[385] - 1), (byte) encodedStrings[141]), false);
                    break;
                default:
                    data.put(LocalEventConsts.EVENT_KEY_AD_HASH, Integer.toHexString(adHash));
                    break;
            }
        } catch (JSONException ex) {
        }
    }
}
