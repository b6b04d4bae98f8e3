/*
 * Hooks the ad display, click and close events for the Vungle SDK and reposts them as generic ad
 * events, with details pulled by reflection from the SDK and its ad activity. On display, the
 * handler walks the VunglePub singleton once to cache a url string. It then reads an intent extra
 * and two activity fields to set the ad type and collect URL entries, and posts through
 * buildEventParams. Click and close reuse whatever the latest display stored in the single shared
 * instance, so register must run first and a display should precede them. Every literal text is
 * built at run time by decode from one byte table.
 */
package com.dralatec.traceback.integrations.vungle;

import android.app.Activity;
import android.text.TextUtils;

import com.dralatec.traceback.Advertising;
import com.dralatec.traceback.IntegrationUtils;
import com.dralatec.traceback.LocalEvent;
import com.dralatec.traceback.LocalEventConsts;
import com.dralatec.traceback.LocalEventManager;
import com.dralatec.traceback.LogUtils;
import com.vungle.publisher.VunglePub;

import dagger.internal.Factory;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Single holder for the state the three event handlers share; register creates it once and the
 * handlers read and write its fields only through the static instance.
 */
final class VungleIntegration {

    /**
     * Set by the first register call and tested there, so later calls return without registering
     * anything again.
     */
    static VungleIntegration instance;
	
	/**
	 * Found by scanFields and kept for every later event; while it stays null, each display scans
	 * again.
	 */
	String url;
	/**
	 * Set on each display to REWARDED_VIDEO or VIDEO; before any display it is null, so a click or
	 * close posts without an ad type.
	 */
	Advertising.AdType adType;
	/**
	 * URL entries taken from the ad activity on the latest display, or null when none were found;
	 * merged into click and close events.
	 */
	JSONObject extras;
	/**
	 * String extra from the ad activity's launch intent, replaced on each display; null when the
	 * intent lacks it.
	 */
	String intentExtra;

    /**
     * Creates the instance and hooks three events, throwing RuntimeException when none of the
     * three candidate class names can be loaded, before any event listener is registered.
     */
    public static void register() {
        if (instance == null) {
            instance = new VungleIntegration();
            // every candidate class is checked, so each one found gets its activity listener
            byte classKey = (byte) encodedStrings[146];
            boolean found = registerIfClassExists(decode(classKey, (short) (classKey | 0x11c), (short) -encodedStrings[240]));
            found = found | registerIfClassExists(decode(classKey, (short) (classKey | 0x11c), (short) (stringKey | 0x30)));
            found = found | registerIfClassExists(decode((byte) encodedStrings[146], (short) 358, (short) 915));
            if (!found) {
                throw new RuntimeException(decode((byte) (encodedStrings[656] - 1), (short) 378, (short) (stringKey | 0x230)));
            }

            // The event name is the integration display constant plus two decoded suffixes; the
            // second suffix is the same decode call passed as the integration argument in error
            // reports and package info, so changing one means changing the others.
            LocalEventManager.register(LocalEventConsts.EVENT_INTG_AD_DISPLAYED + decode((byte) encodedStrings[905], (short) 396, (short) encodedStrings[92]) + decode((byte) -encodedStrings[100], (short) 391, (short) encodedStrings[562]), new LocalEvent() {
                @Override
                public void onEvent(JSONObject jsonObject, Object... args) {
                    // The argument at position 1 is cast to Activity; its intent and its fields
                    // feed every step below.
                    final Activity vungleActivity = (Activity) getParam(1, args);

                    // The url lookup runs only while nothing is cached, so a url found once is
                    // reused on every later display.
                    if (instance.url == null) {
                        try {
                            // Starts at depth 0 with no owner; exceptions other than
                            // IllegalAccessException leave scanFields and are reported here, so
                            // the event is still posted.
                            instance.scanFields(null, VunglePub.getInstance(), 0);
                        } catch (Exception e) {
                            byte tagKey = (byte) -encodedStrings[890];
                            IntegrationUtils.sendErrorForIntegration(decode(tagKey, (short) (tagKey | 0x144), (short) 867), decode((byte) encodedStrings[171], (short) 372, (short) encodedStrings[92]), decode((byte) -encodedStrings[100], (short) 391, (short) encodedStrings[562]), e);
                        }
                    }

                    byte extraKey = (byte) encodedStrings[562];
                    // Intent.getStringExtra returns null when the key is absent; click and close
                    // then carry that null.
                    instance.intentExtra = vungleActivity.getIntent().getStringExtra(decode(extraKey, (short) (extraKey | 0x129), (short) 147));

                    // Picks the first activity field whose text the checker accepts; its value is
                    // the text parsed below to decide the ad type.
                    IntegrationUtils.ObjectField advertisementObj = IntegrationUtils.getObjectField(vungleActivity, new IntegrationUtils.ObjectFieldChecker() {
                        // Only entries from index 4 on are read, 14 of them for the 14 steps after
                        // the first character.
                        private final byte[] encodedMarker = {97, 93, -2, -23, 12, -18, 12, 7, -9, 4, 11, 8, -9, 15, -11, 19, -19, 1};

                        @Override
                        public boolean check(IntegrationUtils.ObjectField field) {
                            // A null field value is rejected before toString would throw on it.
                            if (field.getValue() == null) {
                                return false;
                            }
                            String value = field.getValue().toString();
                            // 15 characters starting at 105, each next one adds the next byte minus 2
                            byte[] chars = new byte[15];
                            int index = 4;
                            int current = 105;
                            for (int i = 0; ; i++) {
                                chars[i] = (byte) current;
                                if (i == 14) {
                                    break;
                                }
                                current = current + encodedMarker[index++] - 2;
                            }
                            // String(byte[], int) with high byte 0 maps each byte to a char from 0
                            // to 255; the marker may appear anywhere in the field's text.
                            return value.contains(new String(chars, 0).intern());
                        }
                    }, new IntegrationUtils.FieldGetter() {
                        @Override
                        public java.lang.reflect.Field[] get(Object obj) {
                            return IntegrationUtils.getFields(obj, true);
                        }
                    }, Arrays.asList(decode((byte) encodedStrings[146], (short) 376, (short) 280)), 7);

                    // Boxed so that "not determined" stays apart from false, though both end as
                    // VIDEO below.
                    Boolean isRewarded = null;
                    if (advertisementObj != null) {
                        // The ad text is cut after the first start marker and before the next end
                        // marker; the ad is rewarded only if a third marker sits inside that
                        // slice, so a missing start or end marker leaves isRewarded null.
                        String advertisementStr = advertisementObj.getValue().toString();
                        if (advertisementStr.contains(decode((byte) encodedStrings[259], (short) 382, (short) (stringKey - 1)))) {
                            // The index plus the marker's length points just past the first
                            // occurrence, so the slice starts after the marker itself.
                            String searchStartString = advertisementStr.substring(advertisementStr.indexOf(decode((byte) encodedStrings[259], (short) 382, (short) (stringKey - 1))) + decode((byte) encodedStrings[259], (short) 382, (short) (stringKey - 1)).length());
                            byte endKey = (byte) encodedStrings[19];
                            short endLength = (short) (endKey | 0x180);
                            if (searchStartString.contains(decode(endKey, endLength, (short) (endLength & 0x2e0)))) {
                                String searchTarget = searchStartString.substring(0, searchStartString.indexOf(decode(endKey, endLength, (short) (endLength & 0x2e0))));

                                isRewarded = searchTarget.contains(decode((byte) encodedStrings[634], (short) 393, (short) 155));
                            }
                        }

                    }

                    // A null isRewarded is tested before unboxing, which would otherwise throw.
                    instance.adType = (isRewarded != null && isRewarded) ? Advertising.AdType.REWARDED_VIDEO : Advertising.AdType.VIDEO;

                    // A second search of the activity's fields, this time for a value whose text
                    // starts with a built prefix; its object is mined for URLs.
                    IntegrationUtils.ObjectField<Object> extrasField = IntegrationUtils.getObjectField(vungleActivity, new IntegrationUtils.ObjectFieldChecker() {
                        // Only the last four entries, from index 4 on, are read, one per step
                        // after the first character.
                        private final byte[] encodedPrefix = {61, 36, -24, 90, 7, -22, 23, -19};

                        @Override
                        public boolean check(IntegrationUtils.ObjectField field) {
                            if (field.getValue() == null) {
                                return false;
                            }
                            String value = field.getValue().toString();
                            // 5 characters starting at 123, each next one subtracts the next byte and 19
                            byte[] chars = new byte[5];
                            int index = 4;
                            int current = 123;
                            for (int i = 0; ; i++) {
                                chars[i] = (byte) current;
                                if (i == 4) {
                                    break;
                                }
                                current = current - encodedPrefix[index++] - 19;
                            }
                            // The prefix must open the field's text, unlike the anywhere-in-text
                            // test in the first search.
                            return value.startsWith(new String(chars, 0).intern());
                        }
                    }, new IntegrationUtils.FieldGetter() {
                        @Override
                        public java.lang.reflect.Field[] get(Object obj) {
                            return IntegrationUtils.getFields(obj, true);
                        }
                    }, Arrays.asList(decode((byte) encodedStrings[146], (short) 376, (short) 280)), 7);

                    // extractUrlParams returns null when it found nothing, so a null here also
                    // means the extra event below is skipped.
                    instance.extras = (extrasField != null) ? extractUrlParams(extrasField) : null;

                    // Copied before buildEventParams writes into jsonObject, so the extra event
                    // starts from the incoming data; buildEventParams later adds the same keys to
                    // the copy.
                    JSONObject copiedEventObj = IntegrationUtils.copyJSONObject(jsonObject);
                    // The display event is posted every time; the extra-impression event follows
                    // only when extras exist, with their entries copied in first.
                    LocalEventManager.post(LocalEventConsts.EVENT_AD_DISPLAYED, buildEventParams(jsonObject, instance.adType, instance.url, instance.intentExtra));
                    if (instance.extras != null) {
                        IntegrationUtils.copyJSONEntries(copiedEventObj, instance.extras);
                        LocalEventManager.post(LocalEventConsts.EVENT_IMP_EXTRA, buildEventParams(copiedEventObj, instance.adType, instance.url, instance.intentExtra));
                    }
                }
            });

            LocalEventManager.register(LocalEventConsts.EVENT_INTG_AD_CLICKED + decode((byte) encodedStrings[905], (short) 396, (short) encodedStrings[92]) + decode((byte) -encodedStrings[100], (short) 391, (short) encodedStrings[562]), new LocalEvent() {
                @Override
                public void onEvent(JSONObject jsonObject, Object... args) {
                    // Merges the latest display's extras, then posts with its cached values; if no
                    // display has happened, url, adType and intentExtra are null, and org.json's
                    // put drops a key given null.
                    if (instance.extras != null) {
                        IntegrationUtils.copyJSONEntries(jsonObject, instance.extras);
                    }
                    LocalEventManager.post(LocalEventConsts.EVENT_AD_CLICKED, buildEventParams(jsonObject, instance.adType, instance.url, instance.intentExtra));
                }
            });

            LocalEventManager.register(LocalEventConsts.EVENT_INTG_AD_CLOSED + decode((byte) encodedStrings[905], (short) 396, (short) encodedStrings[92]) + decode((byte) -encodedStrings[100], (short) 391, (short) encodedStrings[562]), new LocalEvent() {
                @Override
                public void onEvent(JSONObject jsonObject, Object... args) {
                    // Same merge and post as the click handler, for the close event.
                    if (instance.extras != null) {
                        IntegrationUtils.copyJSONEntries(jsonObject, instance.extras);
                    }
                    LocalEventManager.post(LocalEventConsts.EVENT_AD_CLOSED, buildEventParams(jsonObject, instance.adType, instance.url, instance.intentExtra));
                }
            });
        }
    }

    /**
     * Gives true after installing an activity listener when Class.forName loads the name; an
     * absent class or any other exception is swallowed and gives false.
     */
    private static boolean registerIfClassExists(String className) {
        boolean found = false;

        try {
            Class<?> advertisementClass = Class.forName(className);
            if (advertisementClass != null) {
                IntegrationUtils.setupActivityListener(buildPackageInfo(className));
                found = true;
            }
        } catch (Exception ignored) { }

        return found;
    }

    /**
     * Stores the class name under one key and two fixed decoded strings under two others; on
     * JSONException it logs and returns whatever was put so far.
     */
    private static JSONObject buildPackageInfo(String className) {
        JSONObject packageInfo = new JSONObject();
        try {
            byte nameKey = (byte) encodedStrings[346];
            short nameLength = (short) (nameKey | 0x13e);
            packageInfo.put(decode(nameKey, nameLength, (short) (nameLength & 0x784)), className);
            byte sourceKey = (byte) encodedStrings[259];
            packageInfo.put(decode(sourceKey, (short) (sourceKey | 0x136), (short) -encodedStrings[570]), decode((byte) -encodedStrings[100], (short) 391, (short) encodedStrings[562]));
            short valueLength = (short) encodedStrings[69];
            packageInfo.put(decode((byte) encodedStrings[161], (short) 387, (short) 820), decode((byte) encodedStrings[634], valueLength, (short) (valueLength | 0x2c0)));
        } catch (JSONException e) {
            byte tagKey = (byte) -encodedStrings[890];
            byte separatorKey = (byte) encodedStrings[69];
            LogUtils.LogError(decode(tagKey, (short) (tagKey | 0x144), (short) 867), decode((byte) encodedStrings[171], (short) 368, (short) 308) + e + decode(separatorKey, (short) (separatorKey | 0x18a), (short) 792) + e.getLocalizedMessage());
        }
        return packageInfo;
    }

    /**
     * Writes into the given object itself and returns it, so a caller that needs the incoming data
     * unchanged must copy it first, as the display handler does.
     */
    static JSONObject buildEventParams(JSONObject jsonObject, Advertising.AdType adType, String url, String intentExtra) {
        try {
            jsonObject.put(decode((byte) encodedStrings[230], (short) 389, (short) 128), url);
            jsonObject.put(decode((byte) encodedStrings[562], (short) 386, (short) 165), intentExtra);
            // A null adType puts null, which org.json treats as removing the key.
            jsonObject.put(LocalEventConsts.EVENT_KEY_AD_TYPE, (adType != null) ? adType.getValue() : null);
            jsonObject.put(LocalEventConsts.EVENT_KEY_INTEGRATION, decode((byte) encodedStrings[230], (short) 391, (short) 152));
            jsonObject.put(LocalEventConsts.EVENT_KEY_IV, decode((byte) encodedStrings[95], (short) 392, (short) 790));

            try {
                // get(null) reads the found field as a static; if the lookup or the read throws
                // anything, a fixed decoded value is stored under the same key.
                jsonObject.put(LocalEventConsts.EVENT_KEY_SIV, IntegrationUtils.getFirstFieldOfType(VunglePub.class, String.class).get(null));
            } catch (Throwable ignored) {
            	jsonObject.put(LocalEventConsts.EVENT_KEY_SIV, decode((byte) encodedStrings[155], (short) 392, (short) (stringKey + 3)));
            }

        } catch (JSONException e) {
            byte tagKey = (byte) -encodedStrings[890];
            // The message concatenates a decoded prefix with the exception's text; the object is
            // still returned with the keys put before the failure.
            LogUtils.LogError(decode(tagKey, (short) (tagKey | 0x144), (short) 867), decode((byte) encodedStrings[171], (short) 370, (short) 846) + e.getLocalizedMessage());
        }
        return jsonObject;
    }

    /**
     * Walks fields depth first from obj; a String field of obj is taken only when owner, the
     * object whose field led to obj, is a dagger Factory, so nothing is taken at depth 0 where
     * owner is null.
     */
    private void scanFields(Object owner, Object obj, int depth) {
        // Depths 0 to 3 are read; the cap also bounds the walk when references form a cycle.
        if (depth == 4) {return;}
        // At depth 0 only the superclass's declared fields are read; deeper levels combine the
        // object's own declared and public fields.
        Field[] fields = (depth != 0)
                ? IntegrationUtils.combineFields(obj.getClass().getDeclaredFields(), obj.getClass().getFields())
                : obj.getClass().getSuperclass().getDeclaredFields();
        for (Field field : fields) {
            try {
                field.setAccessible(true);
                if (field.getType().equals(String.class)) {
                    // The url guard makes the first qualifying string in walk order win; later
                    // ones are not even read.
                    if (url == null) {
                        String value = (String) field.get(obj);
                        // only a string held directly by a dagger factory is taken
                        if (value != null && owner != null && Factory.class.isAssignableFrom(owner.getClass())) {
                            url = value;
                        }
                    }
                } else if (field.get(obj) instanceof WeakReference && ((WeakReference) field.get(obj)).get() != null) {
                    scanFields(obj, ((WeakReference) field.get(obj)).get(), depth + 1);
                } else if (field.get(obj) instanceof Object && field.get(obj).getClass().getName().startsWith(decode((byte) encodedStrings[146], (short) 386, (short) 956))) {
                    scanFields(obj, field.get(obj), depth + 1);
                }

                // Both values must be set to stop; the return ends only this level, and each
                // caller level reaches the same test right after its recursive call.
                if (url != null && adType != null) {
                    return;
                }
            } catch (IllegalAccessException e) {
                // IllegalAccessException is logged and the loop moves on to the next field; other
                // exceptions leave the method.
                byte tagKey = (byte) -encodedStrings[890];
                LogUtils.LogError(decode(tagKey, (short) (tagKey | 0x144), (short) 867), decode((byte) encodedStrings[171], (short) 390, (short) encodedStrings[127]) + e.getLocalizedMessage());
            }
        }
    }
    /**
     * Reads the String fields of the found object's class and its direct superclass, sorting
     * scheme URLs by host and stopping at the first non-URL string.
     */
    private static JSONObject extractUrlParams(IntegrationUtils.ObjectField<Object> extrasField) {
        JSONObject urlParams = new JSONObject();
        try {
            Field[] fields = IntegrationUtils.combineFields(extrasField.getValue().getClass().getDeclaredFields(), extrasField.getValue().getClass().getSuperclass().getDeclaredFields());
            for (Field field : fields) {
                field.setAccessible(true);
                if (field.getType() == String.class) {
                	// A null string makes matchesHost throw; the catch below reports it and the
                	// method returns the entries already stored.
                	String urlStr = (String) field.get(extrasField.getValue());
                	if (isSchemeUrl(urlStr)) {
                        // Excluded hosts go to the destination key and all other scheme URLs to
                        // the final key; a later URL of the same kind overwrites an earlier one.
                        if (!isExcludedUrl(urlStr)) {
                            urlParams.put(LocalEventConsts.EVENT_KEY_FINAL_URL, urlStr);
                        } else {
                            urlParams.put(LocalEventConsts.EVENT_KEY_DESTINATION_URL, urlStr);
                        }

                        // The advertiser id comes from a decoded query parameter and is stored,
                        // with the package-name id type, only when non-empty.
                        String advertiserId = IntegrationUtils.getQueryParameter(urlStr, decode((byte) encodedStrings[346], (short) 392, (short) 919));

                        if (!TextUtils.isEmpty(advertiserId)) {
                            urlParams.put(LocalEventConsts.EVENT_KEY_ADVERTISER_ID, advertiserId);
                            urlParams.put(LocalEventConsts.EVENT_KEY_ADVERTISER_ID_TYPE, Advertising.AdvertiserIdType.PACKAGE_NAME.getValue());
                        }
                    } else {
                        // any other string is stored once and ends the scan
                        if (urlParams.has(LocalEventConsts.EVENT_KEY_DESTINATION_URL)) {
                            // For example, an excluded scheme URL followed by a plain string
                            // yields a destination and then a final URL; a plain string first
                            // yields only a destination.
                            urlParams.put(LocalEventConsts.EVENT_KEY_FINAL_URL, urlStr);
                        } else {
                            urlParams.put(LocalEventConsts.EVENT_KEY_DESTINATION_URL, urlStr);
                        }
                        break;
                    }
                }
            }
        } catch (Exception e) {
            byte tagKey = (byte) -encodedStrings[890];
            IntegrationUtils.sendErrorForIntegration(decode(tagKey, (short) (tagKey | 0x144), (short) 867), decode((byte) encodedStrings[171], (short) 374, (short) 741), decode((byte) -encodedStrings[100], (short) 391, (short) encodedStrings[562]), e);
        }
        // An empty result becomes null, which every caller treats as no extras.
        return (urlParams.length() > 0) ? urlParams : null;
    }
    /**
     * True when the url matches any one of fifteen decoded hosts under matchesHost's rules; ||
     * stops at the first match.
     */
    private static boolean isExcludedUrl(String urlStr) {
        byte hostKey = (byte) encodedStrings[562];
        return matchesHost(urlStr, decode((byte) encodedStrings[346], (short) 384, (short) 184)) ||
               matchesHost(urlStr, decode((byte) encodedStrings[346], (short) 387, (short) 786)) ||
               matchesHost(urlStr, decode((byte) -encodedStrings[240], (short) 386, (short) (encodedStrings[542] + 1))) ||
               matchesHost(urlStr, decode((byte) encodedStrings[346], (short) 386, (short) 877)) ||
               matchesHost(urlStr, decode(hostKey, (short) (hostKey | 0x12a), (short) 121)) ||
               matchesHost(urlStr, decode((byte) encodedStrings[34], (short) 386, (short) 802)) ||
               matchesHost(urlStr, decode((byte) encodedStrings[34], (short) 386, (short) 966)) ||
               matchesHost(urlStr, decode((byte) encodedStrings[34], (short) 386, (short) 769)) ||
               matchesHost(urlStr, decode((byte) encodedStrings[346], (short) 387, (short) (stringKey | 0x208))) ||
               matchesHost(urlStr, decode((byte) encodedStrings[346], (short) 387, (short) 946)) ||
               matchesHost(urlStr, decode((byte) encodedStrings[346], (short) 387, (short) 937)) ||
               matchesHost(urlStr, decode((byte) encodedStrings[346], (short) 387, (short) 928)) ||
               matchesHost(urlStr, decode((byte) encodedStrings[346], (short) 387, (short) 811)) ||
               matchesHost(urlStr, decode((byte) -encodedStrings[502], (short) 379, (short) (stringKey | 0x310))) ||
               matchesHost(urlStr, decode((byte) encodedStrings[634], (short) 390, (short) encodedStrings[69]));
    }
    /**
     * An empty host makes matchesHost succeed only through its two prefixes, since its separator
     * test needs a non-empty host; a third decoded prefix is also accepted here.
     */
    private static boolean isSchemeUrl(String urlStr) {
        return matchesHost(urlStr, "") ||
               urlStr.startsWith(decode((byte) -encodedStrings[502], (short) 388, (short) 777));
    }
    /**
     * True if the url begins with either prefix followed by host, or if the text after the first
     * separator begins with a non-empty host (an empty host matches by the prefixes alone). With
     * no separator, indexOf gives -1, so the substring starts at index 0 and the whole url is
     * compared. The test is a prefix match, so a host that starts a longer host name also matches.
     */
    private static boolean matchesHost(String urlStr, String host) {
        if (urlStr.startsWith(decode((byte) encodedStrings[34], (short) 390, (short) 710) + host) ||
            urlStr.startsWith(decode((byte) encodedStrings[34], (short) 389, (short) 172) + host)) {
            return true;
        }
        String withoutScheme = urlStr.substring(urlStr.indexOf(decode((byte) -encodedStrings[304], (short) 396, (short) 147)) + 1);
        if (host.length() > 0 && withoutScheme.startsWith(host)) {
            return true;
        }
        return false;
    }

    /**
     * A mutable static read inside several decode argument expressions, so a different value
     * changes those decoded strings.
     */
    static int stringKey = 199;
    /**
     * Every literal text is derived from this table, and single entries are also read at fixed
     * indexes as decode keys, so altering any byte can change strings elsewhere.
     */
    static final byte[] encodedStrings = new byte[]{35, -58, -38, 5, -8, -4, 18, 2, -3, -13, 8, -8, 9, 6, -19, 15, -7, -59, 53, 12, -2, -7, 18, 1, -2, -7, -57, -4, 53, 12, -2, 12, -2, -63, 72, -1, -7, -7, 5, -7, -55, 15, -7, -60, 3, 2, -4, 53, 12, -2, 15, -7, -60, 3, 3, -5, 53, 12, -2, 15, -7, -60, 3, 4, -6, 53, 12, -2, 15, 0, -7, -5, 12, -2, -63, 72, -1, -7, -7, 5, -7, -55, 66, 5, -19, 10, -3, 10, -11, -3, 13, -68, 24, 38, -7, 19, -34, 19, -4, 18, -54, 35, -35, 34, 17, -11, 13, -13, 11, 5, 15, 3, -18, 11, -11, 17, -68, 53, 12, -2, -4, 0, -2, -1, -11, -33, 52, 30, -17, 2, 2, -3, -1, 2, 8, -21, 31, -7, -7, 5, -7, 45, 0, -3, 3, -82, 67, 15, -13, -4, 19, -11, 5, -7, -71, 69, 17, -17, 9, 6, -84, 74, 9, -4, -1, -52, -26, 9, -31, 27, -38, 37, -4, -5, -2, 17, 15, -7, -60, 3, 5, -7, 53, 12, -2, -7, 18, 1, -2, -7, -58, -3, 53, 12, -2, 13, -13, -5, 3, -3, 2, 3, 6, 11, -2, 1, -70, 53, 12, -2, -12, 17, -7, -6, 15, -58, -11, 0, -7, 18, 1, -2, -7, -56, -5, 53, 12, -2, 33, -79, 86, -1, -7, -7, 5, -7, -69, 83, -15, 7, -75, 70, 9, 6, -7, -10, 45, 0, -3, 3, -82, 71, -2, 15, 0, -11, 5, -7, -71, 73, 4, 3, -17, 6, 19, -4, -2, -17, 15, -7, -60, 3, 1, -3, 53, 12, -2, 12, 0, -4, -54, -11, 0, -11, 4, -8, 13, -49, 34, 17, -11, 6, -1, -43, 41, -3, -6, 8, -6, -1, -68, 29, -29, 83, -14, 15, -43, 37, 6, -15, 13, 4, -21, 11, -68, 62, 15, -7, -11, 17, -11, 6, -1, -70, 1, 82, -91, -23, 107, -2, 7, -89, 91, -114, 0, 96, -3, -70, 8, 76, 5, -9, -11, 10, -9, -70, 65, 2, 17, -11, 6, -1, -43, 41, -3, -6, 8, -6, -1, -68, 1, 28, 0, -29, 7, 78, -7, -10, 1, 1, 3, 5, -9, -1, -61, 2, -9, 91, -91, -23, 0, 0, 90, 9, -7, -4, 17, -41, 37, 6, -15, 13, 4, -21, 11, -68, 76, -11, 4, -8, 13, -49, 34, 17, -11, 6, -1, -43, 41, -3, -6, 8, -6, -1, -59, 18, -27, -23, 0, 0, 109, -21, 17, -82, 79, -3, -8, -35, 34, 17, -11, 6, -1, -43, 41, -3, -6, 8, -6, -1, -68, 29, -29, 65, 2, 17, -11, 6, -1, -43, 41, -3, -6, 8, -6, -1, -41, -27, -23, 0, 0, 88, 2, 17, -11, 6, -1, -43, 41, -3, -6, 8, -6, -1, -68, 29, -29, 70, 15, -7, -11, 17, -11, 6, -1, -70, 69, -65, 68, -71, -9, 91, -91, -23, 0, 0, 0, 96, -3, -70, 8, 69, -77, 1, 28, 0, -29, 7, 60, 9, 3, 4, -14, -62, 2, -9, 91, -114, 0, 0, 0, 0, 107, -18, -31, 41, -3, -6, 8, -67, 1, 18, -27, -23, 0, 0, 0, 116, -116, 0, 0, 0, 102, -3, -8, -35, 34, 17, -11, 6, -1, -43, 41, -3, -6, 8, -6, -1, -60, 69, -65, -12, 80, -71, 18, -27, -23, 0, 0, 116, -93, -23, 0, 116, -116, 116, -93, 67, -2, 19, -17, 5, -72, 8, 61, -60, -9, 91, -114, 0, 107, -18, -29, 45, 0, -3, 3, -74, -1, 44, -4, 0, -2, -1, -11, -33, 52, 30, -17, 2, 2, -3, -1, 2, 8, -21, 31, -7, -7, 5, -7, -62, 5, -12, 7, 30, 45, 0, -3, 3, -82, 73, 5, -78, 84, -11, 4, -8, 13, -49, 34, 17, -11, 6, -1, -43, 41, -3, -6, 8, -6, -1, -61, 5, -12, 7, 47, 31, -7, -7, 5, -7, -43, -9, -10, 5, -12, 69, -60, 18, -50, 116, 0, -81, -12, 21, -5, -7, 18, 45, 0, -3, 3, -82, 67, 15, -13, -4, 19, -11, 5, -7, -71, 83, -14, 15, 1, -5, -80, 80, -15, 17, -17, 12, 6, -57, -26, 12, -2, -63, 72, -1, -7, -7, 5, -7, -55, 66, 5, -19, 10, -3, 10, -11, -3, 13, -68, 3, -35, 34, 17, -11, 13, -13, 11, 5, -43, 19, 12, -8, 12, -2, -63, 72, -1, -7, -7, 5, -7, -55, 66, 5, -19, 10, -3, 10, -11, -3, 13, -68, 40, 19, -5, 1, 10, -41, 47, -9, 0, -25, 16, 15, -13, 0, 9, -45, 35, -35, 34, 17, -11, 13, -13, 11, 5, 13, 0, -3, 3, 10, -20, 10, 5, -11, 2, 9, 6, -11, 13, -13, 17, -21, -1, 15, 0, 3, -13, 6, 13, -20, 13, -68, 53, 12, -2, 12, 0, -4, 3, -57, -11, 0, -4, -11, 2, 2, 8, -8, 9, 6, -43, 27, -2, 3, -16, -1, -7, -7, 5, -7, -4, -11, 2, 2, 8, -8, 9, 6, -34, 19, 1, -1, 13, -13, 9, -11, 2, -28, 27, -15, 5, -43, 47, 0, -39, 27, -4, -11, 24, -75, 61, -2, 5, -7, -57, 53, 12, -2, -62, 52, 9, -3, -6, 8, 4, -12, 5, -7, 21, -21, -51, 53, 12, -2, 5, 6, -15, 2, 11, -17, 19, -11, 6, -1, -35, 26, 20, 31, -7, -7, 5, -7, 12, -2, -63, 72, -1, -7, -7, 5, -7, -55, 66, 5, -19, 10, -3, 10, -11, -3, 13, -68, 31, 37, -17, 8, -5, -30, 47, -9, 0, -25, 16, 15, -13, 0, 9, -45, 35, -35, 34, 17, -11, 13, -13, 11, 5, 45, 0, -3, 3, -56, -26, 45, 0, -3, 3, -82, 71, -2, 15, 0, -11, 5, -7, -71, 65, 15, 0, -39, 27, -68, 70, 3, -4, 7, -8, -8, 2, -3, -61, 59, 6};

    // Builds a string of (397 - key2) characters: the first is key1 + 32, each next one adds
    // the next byte of encodedStrings, read from index 987 - key3 on.
    private static String decode(short key1, short key2, short key3) {
        byte[] data = encodedStrings;
        // For example, key2 391 gives 6 characters; key2 must stay at or below 396, or the array
        // has no room for the first character.
        int length = 397 - key2;
        byte[] res = new byte[length];
        int last = length - 1;
        // For example, key3 867 starts reading at index 120, and length minus one bytes are read
        // from there.
        int index = 987 - key3;
        int current = key1 + 32;
        int i = 0;
        while (true) {
            // The cast keeps the low 8 bits, so sums beyond a byte's range wrap.
            res[i] = (byte) current;
            if (i == last) {
                // Each byte becomes a char from 0 to 255 because the high byte is 0; intern
                // returns the pooled instance, so equal decoded strings share one object.
                return new String(res, 0).intern();
            }
            current += data[index];
            index++;
            i++;
        }
    }
}
