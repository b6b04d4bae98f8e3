/*
 * Turns the lifecycle of Audience Network ad activities into the library's ad events. The
 * constructor registers four LocalEvent handlers, for display, extra data, click and close. Each
 * event name is an event constant followed by the same two strings from decodeString. On display,
 * the handler resets the per-ad state (adData, clickUrl, hasClicked, extraData), derives adType
 * from the activity's type extra and sets adId through findReceiver. It then wraps a native
 * interstitial's listener or registers an ActionReceiver for per-ad broadcasts, and these later
 * post click, video and close events. URL data is stored at most once per displayed ad by
 * storeExtras and passed into later click, close and video-completed events. All handlers and
 * inner classes share this one instance's fields, so each new display overwrites the previous ad's
 * state.
 */
package com.dralatec.traceback.integrations.facebookan;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AudienceNetworkActivity;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.dralatec.traceback.Advertising;
import com.dralatec.traceback.IntegrationUtils;
import com.dralatec.traceback.LocalEvent;
import com.dralatec.traceback.LocalEventConsts;
import com.dralatec.traceback.LocalEventManager;
import com.dralatec.traceback.LogUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

import org.json.JSONException;
import org.json.JSONObject;

final class AudienceNetworkTracker extends FacebookAdInfo {
    /**
     * Ad type and id attached by putAdInfo to every posted event; set on each ad display and
     * reused for browser events until the next display.
     */
    private Advertising.AdType adType;
    private String adId;

    /**
     * Display event data without its timestamp key; ActionReceiver and ForwardingAdListener start
     * each of their events from it.
     */
    private JSONObject adData;
    /**
     * URL or advertiser data for the current ad; null until storeExtras accepts some, and reset to
     * null on every display.
     */
    private JSONObject extraData;
    /**
     * Set when the click handler posts a click for a URL that isFacebookUrl accepts; while it is
     * set, ActionReceiver posts no click of its own.
     */
    private boolean hasClicked;
    /**
     * Last non-empty URL from a click event; cleared on display, and cleared by ActionReceiver
     * when isLinkUrl accepts it.
     */
    private String clickUrl;

    /**
     * Receiver for the current non-native ad; the close handler unregisters it, or it unregisters
     * itself on either of its two end actions.
     */
    private ActionReceiver actionReceiver;

    AudienceNetworkTracker() {
        // The description passed here is null if buildDisplayData's first put fails; otherwise it
        // holds every entry added before any failure.
        IntegrationUtils.setupActivityListener(buildDisplayData(AudienceNetworkActivity.class.getName()));
        // Named so the anonymous handlers can reach this instance and create the inner classes
        // with tracker.new.
        AudienceNetworkTracker tracker = this;

        LocalEventManager.register(LocalEventConsts.EVENT_INTG_AD_DISPLAYED + decodeString((short) 890, (byte) encodedData3[10], (byte) encodedData3[85]) + decodeString((short) 155, (byte) encodedData3[710], (byte) encodedData3[220]), new LocalEvent() {
            @Override public void onEvent(JSONObject data, Object... params) {
                Activity activity = (Activity) getParam(1, params);

                // Only these four activity types count as ads. BROWSER gets its own event, and any
                // other type is ignored. So is a null type, which getActivityType returns after a
                // failure.
                if (getActivityType(activity) == AudienceNetworkActivity.Type.DISPLAY
                        || getActivityType(activity) == AudienceNetworkActivity.Type.NATIVE
                        || getActivityType(activity) == AudienceNetworkActivity.Type.VIDEO
                        || getActivityType(activity) == AudienceNetworkActivity.Type.REWARDED_VIDEO) {
                    // Native ads: wrap the interstitial's listener to catch clicks
                    if (getActivityType(activity) == AudienceNetworkActivity.Type.NATIVE) {
                        try {
                            // Walks the activity's fields, listed by AdFieldGetter, for a non-null
                            // field that InterstitialFieldChecker accepts; a null result skips the
                            // wrapping.
                            IntegrationUtils.ObjectField objField = IntegrationUtils.getObjectField(
                                    activity,
                                    new InterstitialFieldChecker(),
                                    new AdFieldGetter(), Arrays.asList(
                                            decodeString((short) 520, (byte) encodedData3[46], (byte) encodedData3[40])), 9);

                            if (objField != null) {
                                InterstitialAd interstitialAd = (InterstitialAd) objField.getValue();
                                // The listener is read from the ad's first
                                // InterstitialAdListener-typed field, which can hold null;
                                // ForwardingAdListener checks for null on every callback.
                                InterstitialAdListener listener = (InterstitialAdListener) IntegrationUtils.getFirstFieldOfType(objField.getValue(), InterstitialAdListener.class).get(interstitialAd);
                                // Skips wrapping when the listener is already a
                                // ForwardingAdListener, so a repeat display does not nest
                                // wrappers.
                                if (!(listener instanceof ForwardingAdListener)) {
                                    interstitialAd.setAdListener(tracker.new ForwardingAdListener(listener));
                                }
                            }
                        } catch (Exception e) {
                            // Each catch block in this class builds its error tag this way. The
                            // failure is reported and not rethrown, so the display handling below
                            // still runs.
                            short tagOffset = (short) (seedValue | 0x300);
                            byte tagLength = (byte) (encodedData3[513] + 1);
                            IntegrationUtils.sendErrorForIntegration(decodeString(tagOffset, tagLength, (byte) (tagLength | 0x11)), decodeString((short) encodedData3[932], (byte) encodedData3[85], (byte) -encodedData3[283]), decodeString((short) 630, (byte) encodedData3[111], (byte) encodedData3[220]), e);
                        }
                    } else {
                        // Each action name is suffixed with this ad's id, so the receiver hears
                        // only this ad's broadcasts. A null id is appended as the text null.
                        String adId = getAdIdFromExtras(activity);
                        IntentFilter filter = new IntentFilter();
                        filter.addAction(decodeString((short) 108, (byte) encodedData3[216], (byte) encodedData3[40]) + adId);
                        filter.addAction(decodeString((short) 351, (byte) encodedData3[289], (byte) encodedData3[40]) + adId);
                        filter.addAction(decodeString((short) 756, (byte) encodedData3[289], (byte) encodedData3[40]) + adId);
                        filter.addAction(decodeString((short) 593, (byte) -encodedData3[283], (byte) encodedData3[40]) + adId);
                        filter.addAction(decodeString((short) 721, (byte) (encodedData3[246] - 1), (byte) encodedData3[40]) + adId);
                        filter.addAction(decodeString((short) 970, (byte) (encodedData3[255] + 1), (byte) encodedData3[40]) + adId);
                        filter.addAction(decodeString((short) (seedValue + 4), (byte) encodedData3[65], (byte) encodedData3[40]) + adId);
                        filter.addAction(decodeString((short) 532, (byte) encodedData3[220], (byte) encodedData3[40]) + adId);
                        filter.addAction(decodeString((short) 288, (byte) -encodedData3[283], (byte) encodedData3[40]) + adId);
                        filter.addAction(decodeString((short) encodedData3[44], (byte) encodedData3[521], (byte) encodedData3[40]) + adId);
                        filter.addAction(decodeString((short) 408, (byte) -encodedData3[385], (byte) encodedData3[40]) + adId);
                        filter.addAction(decodeString((short) 668, (byte) -encodedData3[37], (byte) encodedData3[40]) + adId);
                        filter.addAction(decodeString((short) 817, (byte) encodedData3[217], (byte) encodedData3[40]) + adId);
                        // Replaces the reference to any earlier receiver; only this one is
                        // unregistered on close.
                        tracker.actionReceiver = tracker.new ActionReceiver(adId);
                        LocalBroadcastManager.getInstance(activity).registerReceiver(tracker.actionReceiver, filter);
                    }

                    // The timestamp is removed so later click and video events carry the ad's data
                    // but not the display time.
                    tracker.adData = IntegrationUtils.copyJSONObject(data);
                    tracker.adData.remove(LocalEventConsts.EVENT_KEY_TIMESTAMP);
                    // Resets click state so a previous ad's URL or click flag cannot suppress or
                    // leak into this ad's click.
                    tracker.clickUrl = null;
                    tracker.hasClicked = false;

                    // DISPLAY and NATIVE map to INTERSTITIAL and VIDEO maps to VIDEO.
                    // REWARDED_VIDEO is the only type left at this point and maps to
                    // REWARDED_VIDEO.
                    if (getActivityType(activity) == AudienceNetworkActivity.Type.DISPLAY || getActivityType(activity) == AudienceNetworkActivity.Type.NATIVE) {
                        tracker.adType = Advertising.AdType.INTERSTITIAL;
                    } else {
                        if (getActivityType(activity) == AudienceNetworkActivity.Type.VIDEO) {
                            tracker.adType = Advertising.AdType.VIDEO;
                        } else {
                            tracker.adType = Advertising.AdType.REWARDED_VIDEO;
                        }
                    }

                    // adId is whatever findReceiver returns for the ad id in the extras; it is
                    // null if nothing matches or the lookup fails.
                    tracker.adId = tracker.findReceiver(activity, getAdIdFromExtras(activity));
                    // Cleared so storeExtras below accepts the first extras for this ad rather
                    // than keeping the previous ad's.
                    tracker.extraData = null;

                    // The display event is posted before any extras, so EVENT_IMP_EXTRA for this
                    // ad always follows it.
                    LocalEventManager.post(LocalEventConsts.EVENT_AD_DISPLAYED, putAdInfo(data, tracker.adType, tracker.adId));

                    // buildAdData returns null when no URL is found, and then no extras are stored
                    // from the activity.
                    JSONObject urlData = tracker.buildAdData(activity);

                    if (urlData != null) {
                        try {
                            // Copies the display event's ad hash, or null when it has none, into
                            // the extras.
                            urlData.put(LocalEventConsts.EVENT_KEY_AD_HASH, data.optString(LocalEventConsts.EVENT_KEY_AD_HASH, null));
                        } catch (JSONException e) { }

                        // The same storeExtras call handles the separate extra-data event, and
                        // only the first of the two to qualify is kept.
                        tracker.storeExtras(urlData);
                    }
                } else if (getActivityType(activity) == AudienceNetworkActivity.Type.BROWSER) {
                    // Browser events reuse the adType and adId of the most recent ad display.
                    LocalEventManager.post(LocalEventConsts.EVENT_BROWSER_DISPLAYED, putAdInfo(data, tracker.adType, tracker.adId));
                }
            }
        });

        LocalEventManager.register(LocalEventConsts.EVENT_INTG_AD_DISPLAYED_EXTRA + decodeString((short) 890, (byte) encodedData3[10], (byte) encodedData3[85]) + decodeString((short) 155, (byte) encodedData3[710], (byte) encodedData3[220]), new LocalEvent() {
            @Override public void onEvent(JSONObject data, Object... params) {
                // Ignored once extras exist for the current ad; they reset only on the next
                // display.
                tracker.storeExtras(data);
            }
        });

        LocalEventManager.register(LocalEventConsts.EVENT_INTG_AD_CLICKED + decodeString((short) 890, (byte) encodedData3[10], (byte) encodedData3[85]) + decodeString((short) 155, (byte) encodedData3[710], (byte) encodedData3[220]), new LocalEvent() {
            @Override public void onEvent(JSONObject data, Object... params) {
                // A missing or empty URL leaves the previously stored clickUrl in place.
                String clickUrl = data.optString(LocalEventConsts.EVENT_KEY_CLICK_URL);

                if (!TextUtils.isEmpty(clickUrl)) {
                    tracker.clickUrl = clickUrl;
                }

                // Only URLs accepted by isFacebookUrl produce a click event here. Any other URL is
                // just remembered for ActionReceiver's click action.
                if (isFacebookUrl(clickUrl)) {
                    if (tracker.extraData != null) {
                        IntegrationUtils.copyJSONEntries(data, tracker.extraData);
                    }

                    LocalEventManager.post(LocalEventConsts.EVENT_AD_CLICKED, putAdInfo(data, tracker.adType, tracker.adId));

                    // Set after posting, so ActionReceiver will not report a second click for this
                    // ad.
                    tracker.hasClicked = true;
                }
            }
        });

        LocalEventManager.register(LocalEventConsts.EVENT_INTG_AD_CLOSED + decodeString((short) 890, (byte) encodedData3[10], (byte) encodedData3[85]) + decodeString((short) 155, (byte) encodedData3[710], (byte) encodedData3[220]), new LocalEvent() {
            @Override public void onEvent(JSONObject data, Object... params) {
                Activity activity = (Activity) getParam(1, params);
                // The same four ad types as on display; only these close the ad and drop its
                // receiver.
                if (getActivityType(activity) == AudienceNetworkActivity.Type.DISPLAY || getActivityType(activity) == AudienceNetworkActivity.Type.NATIVE || getActivityType(activity) == AudienceNetworkActivity.Type.VIDEO || getActivityType(activity) == AudienceNetworkActivity.Type.REWARDED_VIDEO) {
                    if (tracker.extraData != null) {
                        IntegrationUtils.copyJSONEntries(data, tracker.extraData);
                    }

                    LocalEventManager.post(LocalEventConsts.EVENT_AD_CLOSED, putAdInfo(data, tracker.adType, tracker.adId));

                    // For NATIVE ads no receiver was registered on this display, so actionReceiver
                    // still holds whatever an earlier display left.
                    LocalBroadcastManager.getInstance(activity).unregisterReceiver(tracker.actionReceiver);
                } else if (getActivityType(activity) == AudienceNetworkActivity.Type.BROWSER) {
                    LocalEventManager.post(LocalEventConsts.EVENT_BROWSER_CLOSED, putAdInfo(data, tracker.adType, tracker.adId));
                }
            }
        });
    }

    /**
     * Each call reads the type extra again. A missing intent or extras bundle throws; the failure
     * is reported and null returned, so every type comparison by the caller fails.
     */
    private static AudienceNetworkActivity.Type getActivityType(Activity activity) {
        AudienceNetworkActivity.Type type = null;
        try {
            type = (AudienceNetworkActivity.Type) activity.getIntent().getExtras().get(decodeString((short) 637, (byte) encodedData3[111], (byte) -encodedData3[352]));
        } catch (Exception e) {
            short tagOffset = (short) (seedValue | 0x300);
            byte tagLength = (byte) (encodedData3[513] + 1);
            IntegrationUtils.sendErrorForIntegration(decodeString(tagOffset, tagLength, (byte) (tagLength | 0x11)), decodeString((short) 325, (byte) encodedData3[85], (byte) -encodedData3[283]), decodeString((short) 630, (byte) encodedData3[111], (byte) encodedData3[220]), e);
        }

        return type;
    }

    /**
     * NATIVE ads take a click URL from a string field that PrefixFieldChecker accepts. Other ads
     * search page markup for a destination URL. Returns null if neither path finds one.
     */
    private JSONObject buildAdData(Activity activity) {
        JSONObject urlData = null;

        if (getActivityType(activity) == AudienceNetworkActivity.Type.NATIVE) {
            IntegrationUtils.ObjectField objField = IntegrationUtils.getObjectField(
                    activity,
                    new PrefixFieldChecker(),
                    new AdFieldGetterAlt(), Arrays.asList(
                            decodeString((short) 520, (byte) encodedData3[46], (byte) encodedData3[40])), 4);

            if (objField != null) {
                String clickUrl = (String) objField.getValue();
                // Here the destination is the raw field value, and the final URL is whatever
                // decodeFinalUrl extracts from it, possibly null.
                urlData = buildUrlData(clickUrl, decodeFinalUrl(clickUrl), decodeString((short) 869, (byte) encodedData3[15], (byte) encodedData3[488]));
            }
        } else {
            String markupSource = null;

            // Markup comes first from the extras as a string, then as gzip bytes under the same
            // key, then from a string field that ContainsFieldChecker accepts.
            if (activity.getIntent().getExtras() != null) {
                markupSource = activity.getIntent().getExtras().getString(decodeString((short) 1015, (byte) encodedData3[513], (byte) -encodedData3[41]));
                if (markupSource == null) {
                    byte[] compressedSource = activity.getIntent().getExtras().getByteArray(decodeString((short) 1015, (byte) encodedData3[513], (byte) -encodedData3[41]));
                    // A missing byte array reaches decompress as null and yields null, which leads
                    // to the field search below.
                    markupSource = decompress(compressedSource);
                }
            }
            if (markupSource == null) {
                IntegrationUtils.ObjectField objField = IntegrationUtils.getObjectField(
                        activity,
                        new ContainsFieldChecker(),
                        new AdFieldGetterExtra(), Arrays.asList(
                                decodeString((short) 520, (byte) encodedData3[46], (byte) encodedData3[40])), 4);

                if (objField != null) {
                    markupSource = (String) objField.getValue();
                }
            }

            if (markupSource != null) {
                // The markup is split on a separator, and that separator is put back before the
                // captured group, so destinationUrl starts with it again.
                String[] parts = markupSource.split(decodeString((short) (seedValue | 0x53), (byte) encodedData3[77], (byte) -encodedData3[41]));
                String finalUrl = null;
                String destinationUrl = null;

                for (String part : parts) {
                    // Only the text before the first occurrence of a second separator is matched
                    // against the patterns.
                    String urlCandidate = part.split(decodeString((short) 874, (byte) encodedData3[29], (byte) encodedData3[36]))[0];

                    // matches() requires the whole candidate to fit the pattern. The first part
                    // that fits either pattern ends the scan, and the first pattern is tried
                    // before the second.
                    Matcher m = Pattern.compile(decodeString((short) 390, (byte) encodedData3[392], (byte) encodedData3[152])).matcher(urlCandidate);
                    if (m.matches()) {
                        destinationUrl = decodeString((short) (seedValue | 0x53), (byte) encodedData3[77], (byte) -encodedData3[41]) + m.group(1);
                        break;
                    }

                    m = Pattern.compile(decodeString((short) 795, (byte) encodedData3[3], (byte) encodedData3[152])).matcher(urlCandidate);
                    if (m.matches()) {
                        destinationUrl = decodeString((short) (seedValue | 0x53), (byte) encodedData3[77], (byte) -encodedData3[41]) + m.group(1);
                        // Only the second pattern yields a final URL; after the first, finalUrl
                        // stays null.
                        finalUrl = decodeFinalUrl(destinationUrl);
                        break;
                    }
                }

                if (destinationUrl != null) {
                    // A null finalUrl leaves the final-URL key out of the result.
                    urlData = buildUrlData(destinationUrl, finalUrl, decodeString((short) 890, (byte) encodedData3[29], (byte) -encodedData3[17]));
                }
            }
        }

        return urlData;
    }

    /**
     * Puts all three keys into a new object; the JSONException that put can throw is ignored, so
     * the object is returned either way.
     */
    private static JSONObject buildUrlData(String destinationUrl, String finalUrl, String extraSource) {
        JSONObject data = new JSONObject();

        try {
            data.put(LocalEventConsts.EVENT_KEY_DESTINATION_URL, destinationUrl);
            data.put(LocalEventConsts.EVENT_KEY_FINAL_URL, finalUrl);
            data.put(LocalEventConsts.EVENT_KEY_IMP_EXTRA_SOURCE, extraSource);
        } catch (JSONException e) { }

        return data;
    }

    /**
     * Returns null when the URL starts with the decoded prefix or lacks the marker, and on any
     * failure, including a null URL, which is reported as an integration error.
     */
    private static String decodeFinalUrl(String url) {
        String finalUrl = null;
        try {
            // A URL starting with this prefix gets no final URL, and null is returned.
            if (!url.startsWith(decodeString((short) 496, (byte) encodedData3[20], (byte) -encodedData3[41]))) {
                byte markerLength = (byte) encodedData3[24];
                int markerIndex = url.indexOf(decodeString((short) 247, markerLength, (byte) (markerLength | 0x48)));
                // Without the marker there is no final URL; the remainder after it is percent-decoded.
                if (markerIndex >= 0) {
                    // Skips five characters counted from the start of the marker.
                    finalUrl = url.substring(markerIndex + 5);
                    // The charset name comes from decodeString; if decoding fails, the error is
                    // reported and finalUrl stays null.
                    finalUrl = URLDecoder.decode(finalUrl, decodeString((short) (seedValue | 0x144), (byte) encodedData3[24], (byte) -encodedData3[37]));
                }
            }
        } catch (Exception e) {
            short tagOffset = (short) (seedValue | 0x300);
            byte tagLength = (byte) (encodedData3[513] + 1);
            IntegrationUtils.sendErrorForIntegration(decodeString(tagOffset, tagLength, (byte) (tagLength | 0x11)), decodeString((short) encodedData3[48], (byte) encodedData3[22], (byte) -encodedData3[283]), decodeString((short) 630, (byte) encodedData3[111], (byte) encodedData3[220]), e);
        }

        return finalUrl;
    }

    /**
     * Returns null on any failure, including a null array, which the ByteArrayInputStream
     * constructor rejects, or bytes that are not valid gzip.
     */
    private static String decompress(byte[] zipBytes) {
        String decompressed = null;

        try {
            ByteArrayInputStream in = new ByteArrayInputStream(zipBytes);
            GZIPInputStream gin = new GZIPInputStream(in);
            decompressed = readStream(gin);
            gin.close();
            in.close();
        } catch (Exception e) {
            decompressed = null;
        }

        return decompressed;
    }

    private static String readStream(GZIPInputStream gin) throws IOException {
        StringWriter sw = new StringWriter();
        // InputStreamReader without a charset uses the platform default to turn bytes into chars.
        InputStreamReader isw = new InputStreamReader(gin);
        char[] buffer = new char[4096];
        int readChars = 0;
        // Reads up to 4096 chars at a time until read returns -1 at end of stream.
        while ((readChars = isw.read(buffer)) != -1) {
            sw.write(buffer, 0, readChars);
        }

        String readString = sw.toString();
        sw.close();
        isw.close();
        return readString;
    }

    private void storeExtras(JSONObject data) {
        // Keeps only the first data holding a final URL, destination URL or advertiser id after
        // each display. For example, if buildAdData stored URLs, a later extra-data event is
        // ignored until the next display clears extraData.
        if (this.extraData == null && (data.has(LocalEventConsts.EVENT_KEY_FINAL_URL) || data.has(LocalEventConsts.EVENT_KEY_DESTINATION_URL) || data.has(LocalEventConsts.EVENT_KEY_ADVERTISER_ID))) {
            this.extraData = IntegrationUtils.copyJSONObject(data);
            this.extraData.remove(LocalEventConsts.EVENT_KEY_TIMESTAMP);

            // EVENT_IMP_EXTRA is posted once per stored extras, with the data passed in rather
            // than the stored object.
            LocalEventManager.post(LocalEventConsts.EVENT_IMP_EXTRA, putAdInfo(data, this.adType, this.adId));
        }
    }

    private static String getAdIdFromExtras(Activity activity) {
        try {
            // Keys are tried in this order; the first key present wins, even if its value is not a
            // String, in which case Bundle.getString returns null.
            String[] adKeys = new String[] {
                    decodeString((short) 231, (byte) encodedData3[111], (byte) -encodedData3[483]),
                    decodeString((short) encodedData3[27], (byte) encodedData3[22], (byte) (encodedData3[104] - 1)),
                    decodeString((short) 257, (byte) encodedData3[244], (byte) -encodedData3[41])
            };

            for (String key : adKeys) {
                // Null extras cause an exception here, which is reported before returning null.
                if (activity.getIntent().getExtras().containsKey(key)) {
                    return activity.getIntent().getExtras().getString(key);
                }
            }

            return null;
        } catch (Exception e) {
            short tagOffset = (short) (seedValue | 0x300);
            byte tagLength = (byte) (encodedData3[513] + 1);
            IntegrationUtils.sendErrorForIntegration(decodeString(tagOffset, tagLength, (byte) (tagLength | 0x11)), decodeString((short) 893, (byte) -encodedData3[659], (byte) -encodedData3[283]) + e.getLocalizedMessage(), decodeString((short) 630, (byte) encodedData3[111], (byte) encodedData3[220]), e);
            return null;
        }
    }

    /**
     * Finds LocalBroadcastManager's receiver map by comparing each declared field's generic type
     * text with ReceiverMap's generic superclass, which avoids relying on a field name.
     */
    private String findReceiver(Activity activity, String adId) {
        try {
            LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(activity);
            Type receiverType = new ReceiverMap(this).getClass().getGenericSuperclass();
            Field mReceiversField = null;
            for (Field field : LocalBroadcastManager.class.getDeclaredFields()) {
                if (field.getGenericType().toString().equals(receiverType.toString())) {
                    mReceiversField = field;
                    break;
                }
            }
            // If no field type matched, mReceiversField is null and the resulting exception is
            // reported, giving null.
            mReceiversField.setAccessible(true);
            HashMap<BroadcastReceiver, ArrayList<IntentFilter>> receivers
                    = (HashMap<BroadcastReceiver, ArrayList<IntentFilter>>) mReceiversField.get(lbm);
            // HashMap iteration order is unspecified, so if several receivers match, which one is
            // used is not fixed.
            for (BroadcastReceiver key : receivers.keySet()) {
                // Receivers whose class name starts with this prefix are skipped before the id
                // comparison.
                if (!key.getClass().getName().startsWith(decodeString((short) 659, (byte) encodedData3[13], (byte) encodedData3[40]))) {
                    // With a null adId no receiver can match and null is returned. Otherwise the
                    // first receiver whose string from getFirstString equals adId is passed to
                    // extractUrl.
                    if (adId != null && adId.equals(IntegrationUtils.getFirstString(key, decodeString((short) 212, (byte) -encodedData3[45], (byte) encodedData3[152])))) {
                        return extractUrl(key);
                    }
                }
            }
            return null;
        } catch (Exception e) {
            short tagOffset = (short) (seedValue | 0x300);
            byte tagLength = (byte) (encodedData3[513] + 1);
            IntegrationUtils.sendErrorForIntegration(decodeString(tagOffset, tagLength, (byte) (tagLength | 0x11)), decodeString((short) 570, (byte) encodedData3[269], (byte) -encodedData3[283]), decodeString((short) 630, (byte) encodedData3[111], (byte) encodedData3[220]), e);
            return null;
        }
    }

    private final class ActionReceiver extends BroadcastReceiver {
        /**
         * Table read by this receiver's decodeString.
         */
        private final byte[] encodedData = {63, -42, 102, 12, 11, -3, -64, 55, -6, 1, 1, -4, 12, -1, -5, -62, 50, 2, 14,
                -70, 67, -14, 17, -23, 16, -15, 0, -2, -6, 22, -14, -6, 0, 9, -66, 52, 11, -3, 2, -5, -8, 14, -16, -2,
                -55, 72, -15, 10, -13, 6, 5, -2, -71, 67, -14, 17, -23, 16, -15, 11, -3, -64, 55, -6, 1, 1, -4, 12, -1,
                -5, -62, 50, 2, 14, -70, 58, 4, 5, -16, 12, 0, 0, -12, 10, -12, -9, 10, -63, 53, 4, 9, -7, -5, 9, -1,
                -15, -2, 15, 11, -3, -64, 55, -6, 1, 1, -4, 12, -1, -5, -62, 50, 2, 14, -70, 67, -14, 17, -23, 16, -15,
                0, -2, -6, 22, -14, -6, 0, 9, -66, 52, 8, 2, 3, -15, -2, 11, -3, -64, 55, -6, 1, 1, -4, 12, -1, -5, -62,
                50, 2, 14, -70, 67, -14, 17, -23, 16, -15, 0, -2, -6, 22, -14, -6, 0, 9, -66, 52, 11, -3, 2, -5, -8, 14,
                -16, -2, 11, -3, -64, 55, -6, 1, 1, -4, 12, -1, -5, -62, 50, 2, 14, -70, 58, 4, 5, -16, 12, 0, 0, -12,
                10, -12, -9, 10, -63, 52, 8, -4, -7, 7, -7, -2, 11, -3, -64, 55, -6, 1, 1, -4, 12, -1, -5, -62, 50, 2,
                14, -70, 67, -14, 17, -23, 16, -15, 0, -2, -6, 22, -14, -6, 0, 9, -66, 50, 2, -6, 9, 3, 2, 1, -14, 13,
                -1, -11, 5, -2};
        /**
         * Offsets into this receiver's table are derived from this value for some calls.
         */
        private int seedValue = 88;
        private String adId;

        @Override public void onReceive(Context context, Intent intent) {
            // Actions are an action name, a separator and the ad id, as registered by the display
            // handler; parts[0] is the name and parts[1] the id.
            String[] parts = intent.getAction().split(decodeString(encodedData[26], encodedData[26], (short) (encodedData[26] | 0xce)));
            String action = parts[0];
            // Compares against this receiver's own ad id, not the tracker's adId field, which
            // comes from findReceiver.
            if (parts[1].equals(adId) && action != null) {
                if (decodeString(41, (short) 36, 170).equals(action)) {
                    // a click is reported here only if none was reported before
                    if (!hasClicked) {
                        // When isLinkUrl accepts the stored URL it is only cleared and no click is
                        // posted. Otherwise a click is posted with its source and clickUrl, which
                        // may be null.
                        if (isLinkUrl(clickUrl)) {
                            clickUrl = null;
                        } else {
                            JSONObject data = IntegrationUtils.copyJSONObject(adData);
                            String source = decodeString(40, (byte) encodedData[9], (short) (seedValue + 4));

                            try {
                                data.put(LocalEventConsts.EVENT_KEY_CLICK_SOURCE, source);
                                data.put(LocalEventConsts.EVENT_KEY_CLICK_URL, clickUrl);
                            } catch (JSONException e) { }

                            if (extraData != null) {
                                IntegrationUtils.copyJSONEntries(data, extraData);
                            }

                            // The tracker's adId is named explicitly, because adId alone here
                            // means this receiver's field.
                            LocalEventManager.post(LocalEventConsts.EVENT_AD_CLICKED, putAdInfo(data, adType, AudienceNetworkTracker.this.adId));
                        }
                    }
                } else if (decodeString(41, (short) 38, 54).equals(action)
                        || decodeString(41, (short) 37, (short) (seedValue + 5)).equals(action)) {
                    // Either end action unregisters this receiver itself; unregistering again on
                    // close is harmless for LocalBroadcastManager.
                    LocalBroadcastManager.getInstance(context).unregisterReceiver(this);
                } else if (decodeString(41, (short) 44, 206).equals(action)) {
                    // video started
                    JSONObject data = IntegrationUtils.copyJSONObject(adData);
                    // Started and skipped events carry only adData; completed events also carry
                    // the stored extras.
                    LocalEventManager.post(LocalEventConsts.EVENT_VIDEO_STARTED, putAdInfo(data, adType, AudienceNetworkTracker.this.adId));
                } else if (decodeString(41, (short) 40, 130).equals(action)) {
                    // video completed
                    JSONObject data = IntegrationUtils.copyJSONObject(adData);
                    if (extraData != null) {
                        IntegrationUtils.copyJSONEntries(data, extraData);
                    }
                    LocalEventManager.post(LocalEventConsts.EVENT_VIDEO_COMPLETED, putAdInfo(data, adType, AudienceNetworkTracker.this.adId));
                } else if (decodeString(41, (byte) encodedData[7], (short) encodedData[13]).equals(action)) {
                    // video skipped
                    JSONObject data = IntegrationUtils.copyJSONObject(adData);
                    LocalEventManager.post(LocalEventConsts.EVENT_VIDEO_SKIPPED, putAdInfo(data, adType, AudienceNetworkTracker.this.adId));
                }
            }
        }

        public ActionReceiver(String adId) {
            super();
            // The id compared against every incoming action's suffix.
            this.adId = adId;
        }

        // Decodes an obfuscated string from this receiver's encoded table
        private String decodeString(int base, short lastIndex, int offset) {
            // The first char is base + 58. Each following char adds the next table entry, starting
            // at index offset + 5, plus 1. lastIndex + 1 chars are returned as an interned string.
            int decodedChar = base + 58;
            int encDataIndex = offset + 4;
            byte[] chars = new byte[lastIndex + 1];

            for (int i = 0; ; i++) {
                encDataIndex++;
                chars[i] = (byte) decodedChar;
                if (i == lastIndex) {
                    return new String(chars, 0).intern();
                }
                decodedChar = decodedChar + encodedData[encDataIndex] + 1;
            }
        }

    }

    private static JSONObject buildDisplayData(String adClassName) {
        // On a JSONException the error is logged and the partly filled object is returned, not
        // null, because it is created before the first put.
        JSONObject adData = null;
        try {
            adData = new JSONObject();
            adData.put(decodeString((short) (seedValue | 0x153), (byte) encodedData3[63], (byte) (encodedData3[104] - 1)), adClassName);
            adData.put(decodeString((short) 877, (byte) encodedData3[63], (byte) -encodedData3[9]), decodeString((short) 155, (byte) encodedData3[710], (byte) encodedData3[220]));
            // EVENT_TEMPLATE is inherited from FacebookAdInfo.
            adData.put(decodeString((short) (seedValue | 0x46), (byte) encodedData3[13], (byte) (encodedData3[925] - 1)), EVENT_TEMPLATE);
            adData.put(decodeString((short) 644, (byte) encodedData3[492], (byte) -encodedData3[483]), true);
        } catch (JSONException e) {
            short tagOffset = (short) (seedValue | 0x300);
            byte tagLength = (byte) (encodedData3[513] + 1);
            LogUtils.LogError(decodeString(tagOffset, tagLength, (byte) (tagLength | 0x11)), decodeString((short) 464, (byte) -encodedData3[893], (byte) -encodedData3[283]) + e + decodeString((short) 286, (byte) encodedData3[35], (byte) encodedData3[10]) + e.getLocalizedMessage());
        }
        return adData;
    }

    /**
     * Shared table for the static decodeString; some entries are also read directly as lengths,
     * offsets and keys for its calls.
     */
    private static final byte[] encodedData3 = {126, 94, 30, 22, -47, -2, 1, -5, 80, -73, 0, -17, -2, 9, -7, 5, 69, -72, -5, -7,
            11, -13, 21, -31, 4, -14, 0, 61, -58, 3, -4, -4, 1, -15, -2, 2, 59, -53, -5, -17, 67, -70, 11, -20, 20, -19,
            12, -3, -1, 3, -25, 11, 3, -3, -12, 63, -55, -14, 0, -5, 2, 5, -17, 13, -1, 40, -5, 25, -39, -8, 13, -15,
            -3, -3, 9, -13, 9, 6, -13, 21, -27, 3, -10, -6, 14, 26, -29, -47, -2, 1, -5, 80, -84, 11, -13, 2, 9, -4, -8,
            -7, 5, 69, -67, -5, 66, -78, 1, -12, -3, 13, -11, 7, -15, -14, 0, 61, -58, 3, -4, -4, 1, -15, -2, 2, 59,
            -53, -5, -17, 67, -61, -7, -8, 13, -15, -3, -3, 9, -13, 9, 6, -13, 60, -61, -6, -5, -4, 11, -16, -2, 8, -8,
            -1, 62, -64, -5, 6, -2, 0, -1, 40, -29, -4, -4, 1, -15, -2, 2, 40, -15, 11, -36, -19, 9, -15, 11, -13, -7,
            -14, 0, 61, -58, 3, -4, -4, 1, -15, -2, 2, 59, -53, -5, -17, 67, -70, 11, -20, 20, -19, 12, -3, -1, 3, -25,
            11, 3, -3, -12, 63, -53, -5, 3, -6, -11, 1, 4, -10, 47, 52, -54, 7, 38, -4, -49, 7, 38, -4, -49, 7, 38, -4,
            -49, 7, 38, 0, -7, 2, 5, 3, -10, -6, 14, 26, -29, -11, 29, -29, 36, -39, 2, 3, 0, -19, 1, -7, 1, 44, 2, -1,
            -5, 40, 9, -2, 3, -4, -4, 1, -15, -2, 2, 23, -21, -20, 20, -19, 12, -3, -1, 12, -21, 3, -3, -12, 44, -37, 1,
            -17, -6, 13, -15, 39, 3, -15, 11, -14, 0, 61, -58, 3, -4, -4, 1, -15, -2, 2, 59, -53, -5, -17, 67, -70, 11,
            -20, 20, -19, 12, -3, -1, 3, -25, 11, 3, -3, -12, 63, -57, -15, -2, 1, -5, 54, -47, -2, 1, -5, 80, -73, 0,
            -17, -2, 9, -7, 5, 69, -67, -4, -19, 9, -15, 11, -13, -7, 87, -86, -7, 7, 9, -14, 0, 61, -58, 3, -4, -4, 1,
            -15, -2, 2, 59, -53, -5, -17, 67, -61, -7, -8, 13, -15, -3, -3, 9, -13, 9, 6, -13, 60, -56, -7, -12, 1, 2,
            9, -26, 18, -1, 40, 52, -77, -3, 3, -5, 11, 8, 26, -32, 0, -5, 58, -7, -56, 48, 0, -7, 2, -14, 0, 61, -58,
            3, -4, -4, 1, -15, -2, 2, 59, -53, -5, -17, 67, -70, 11, -20, 20, -19, 12, -3, -1, 3, -25, 11, 3, -3, -12,
            63, -55, -14, 0, -5, 2, 5, -17, 13, -1, 52, -75, 12, -13, 10, -9, -8, -1, 68, -70, 11, -20, 20, -19, 12, 40,
            -47, -2, 1, -5, 80, -69, -17, 11, 2, -21, 9, -7, 5, 69, -85, 12, -17, -3, 3, 78, -82, 13, -19, 15, -14, -8,
            55, 24, -1, 12, 23, -13, 2, -1, -5, 40, 9, -2, -70, -3, 3, -5, 11, -5, 33, -36, -19, 9, -15, 11, -13, -7,
            41, -21, -14, 6, -14, 0, 61, -58, 3, -4, -4, 1, -15, -2, 2, 59, -14, 0, 61, -58, 3, -4, -4, 1, -15, -2, 2,
            59, -53, -5, -17, 67, -70, 11, -20, 20, -19, 12, -3, -1, 3, -25, 11, 3, -3, -12, 63, -55, -11, -5, -6, 12,
            -1, 40, -47, -2, 1, -5, 80, -71, -21, 2, 0, 15, -4, -19, 9, -7, 5, 69, -67, -5, 66, -75, -7, 6, -11, -14, 0,
            61, -58, 3, -4, -4, 1, -15, -2, 2, 59, -53, -5, -17, 67, -61, -7, -8, 13, -15, -3, -3, 9, -13, 9, 6, -13,
            60, -55, -11, 1, 4, -10, 4, -1, 40, -29, -4, -4, 1, -15, -2, 2, 11, 2, -20, 33, -39, 7, 9, 0, 12, 12, -16,
            1, 10, -21, 2, -20, 50, -43, 1, 2, -11, -8, -14, 0, 61, -71, 2, -2, 0, -1, 9, -14, 0, 61, -58, 3, -4, -4, 1,
            -15, -2, 2, 59, -53, -5, -17, 67, -70, 11, -20, 20, -19, 12, -3, -1, 3, -25, 11, 3, -3, -12, 63, -71, 12,
            -15, -6, 15, -15, 17, -21, 11, -20, 20, -19, 12, 3, -22, -4, 16, -2, -4, -16, -2, 55, -14, 0, 61, -58, 3,
            -4, -4, 1, -15, -2, 2, 59, -53, -5, -17, 67, -61, -7, -8, 13, -15, -3, -3, 9, -13, 9, 6, -13, 60, -57, -15,
            -2, 1, -5, 54, -14, 0, 61, -58, 3, -4, -4, 1, -15, -2, 2, 59, -53, -5, -17, 67, -61, -7, -8, 13, -15, -3,
            -3, 9, -13, 9, 6, -13, 60, -56, -7, -12, 4, 2, -12, -2, 12, -1, 40, 52, -73, -3, 9, -11, 13, -15, 1, -7, 1,
            14, 26, -32, 0, -5, 58, -7, -56, 48, 0, -7, 2, -14, 0, 61, -58, 3, -4, -4, 1, -15, -2, 2, 59, -53, -5, -17,
            67, -70, 11, -20, 20, -19, 12, -3, -1, 3, -25, 11, 3, -3, -12, 63, -71, 12, -15, -6, 15, -15, 17, -21, 11,
            -20, 20, -19, 12, 3, -9, 3, -10, -5, 5, -1, 40, 11, -21, 9, -15, 15, 50, 3, -61, -7, -8, 13, -4, -13, 15,
            -21, 9, -8, -1, 33, -28, -22, -14, 5, -1, -47, -2, 1, -5, 80, -73, 0, -17, -2, 9, -7, 5, 69, -87, 5, 3, -10,
            -6, 14, 67, -75, 3, 66, -72, -14, 1, 0, 75, -75, -7, -8, 13, -11, -8, 82, -71, -21, 2, 0, 15, -20, 55, 24,
            2, -2, 0, -1, 9, 31, -40, -29, -4, -4, 1, -15, -2, 2, 32, -39, -8, 13, -15, -3, -3, 9, -13, 9, 6, -13, 30,
            -31, -12, -3, 13, -11, 7, -15, -14, 0, 61, -58, 3, -4, -4, 1, -15, -2, 2, 59, -53, -5, -17, 67, -70, 11,
            -20, 20, -19, 12, -3, -1, 3, -25, 11, 3, -3, -12, 63, -53, -5, 3, -12, -6, -5, -4, 11, -16, -2, 8, -8, -1,
            50, 3, -4, -4, 1, -15, -2, 2, 23, -21, -20, 20, -19, 12, -3, -1, 12, -21, 3, -3, -12, 40, -43, 8, 31, -32,
            -19, 12, 21, -22, -19, 5, -12, 3};

    /**
     * Combined with constants by bitwise or and addition to form decodeString offsets.
     */
    private static int seedValue = 168;

    // Decodes an obfuscated string from the encoded table
    private static String decodeString(short offset, int encDataIndex, short decryptionKey) {
        // Reading starts after offset + 4, so the first table entry used is at offset + 5. The
        // length is the second argument plus one.
        int encodedDataIdx = offset + 4;
        int strLen = encDataIndex + 1;
        // The first char is the key plus 32. Each following char subtracts the next table entry
        // and 2, and each value is truncated to a byte.
        int decodedChar = decryptionKey + 32;

        byte[] chars = new byte[strLen];

        for (int i = 0; ; i++) {
            chars[i] = (byte) decodedChar;
            if (i == strLen - 1) {
                // The String(byte[], int) constructor sets each char's high byte to the given 0;
                // the result is interned.
                return new String(chars, 0).intern();
            }
            decodedChar = decodedChar - encodedData3[++encodedDataIdx] - 2;
        }
    }

    // Wraps the original interstitial listener so clicks can be reported
    private final class ForwardingAdListener implements InterstitialAdListener {
        /**
         * Table for this listener's decodeString; the click source passes entry 4 for all three
         * arguments.
         */
        private final byte[] encodedData = {43, -112, -38, -77, 0};
        /**
         * The listener found on the interstitial, possibly null; every callback forwards to it
         * only when it is non-null.
         */
        private InterstitialAdListener listener;

        ForwardingAdListener(InterstitialAdListener listener) {
            this.listener = listener;
        }

        @Override
        public void onError(Ad ad, AdError adError) {
            if (listener != null) {
                listener.onError(ad, adError);
            }

        }

        @Override
        public void onAdLoaded(Ad ad) {
            if (listener != null) {
                listener.onAdLoaded(ad);
            }
        }

        @Override
        public void onAdClicked(Ad ad) {
            String destinationUrl = null;
            // The click URL is the destination URL from the stored extras, or null when none were
            // stored.
            if (extraData!=null) {
                destinationUrl = extraData.optString(LocalEventConsts.EVENT_KEY_DESTINATION_URL, null);
            }

            JSONObject data = IntegrationUtils.copyJSONObject(adData);
            String source = decodeString(encodedData[4], encodedData[4], encodedData[4]).intern();

            try {
                data.put(LocalEventConsts.EVENT_KEY_CLICK_SOURCE, source);
                data.put(LocalEventConsts.EVENT_KEY_CLICK_URL, destinationUrl);
            } catch (JSONException e) { }

            if (extraData != null) {
                IntegrationUtils.copyJSONEntries(data, extraData);
            }

            // Posted before forwarding, so the click event is sent even if the wrapped listener
            // throws.
            LocalEventManager.post(LocalEventConsts.EVENT_AD_CLICKED, putAdInfo(data, adType, adId));

            if (listener != null) {
                listener.onAdClicked(ad);
            }
        }

        // Decodes an obfuscated string from this listener's encoded table
        private String decodeString(int offset, byte decodedValue, short decryptionKey) {
            // Length is twice the key plus two. Reading starts at index 4 - 4 * offset. The first
            // char is the value times 4 plus 97, and each following char subtracts the next entry
            // and adds 11.
            int strLen = decryptionKey * 2 + 2;
            int encDataIndex = 4 - offset * 4;
            int decodedChar = decodedValue * 4 + 97;

            byte[] chars = new byte[strLen];

            for (int i = 0; ; i++) {
                chars[i] = (byte) decodedChar;
                if (i + 1 == strLen) {
                    return new String(chars, 0);
                }
                decodedChar = (decodedChar - encodedData[encDataIndex++]) + 11;
            }
        }

        @Override
        public void onLoggingImpression(Ad ad) {
            if (listener != null) {
                listener.onLoggingImpression(ad);
            }
        }

        @Override
        public void onInterstitialDisplayed(Ad ad) {
            if (listener != null) {
                listener.onInterstitialDisplayed(ad);
            }
        }

        @Override
        public void onInterstitialDismissed(Ad ad) {
            // Puts the original listener back on dismissal, so the next native display finds a
            // plain listener and wraps it again.
            if (ad instanceof InterstitialAd) {
                ((InterstitialAd) ad).setAdListener(listener);
            }

            if (listener != null) {
                listener.onInterstitialDismissed(ad);
            }
        }

    }

}
