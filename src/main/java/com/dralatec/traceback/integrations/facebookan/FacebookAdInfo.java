/*
 * Gives the Facebook Audience Network integration its shared helpers: URL checks against decoded
 * prefixes, a reflective search of an ad object for a URL string, and filling an event JSONObject
 * with placement, ad type and version fields. Every literal here comes from decodeString reading
 * the encodedData table, so the table must be set before any decoding happens. setUp builds one
 * shared instance holding the native, ad-view and tracker integrations, and later calls keep the
 * first one.
 */
package com.dralatec.traceback.integrations.facebookan;

import android.text.TextUtils;

import com.facebook.ads.internal.AdSdkVersion;
import com.facebook.ads.internal.DisplayAdController;
import com.dralatec.traceback.Advertising;
import com.dralatec.traceback.IntegrationUtils;
import com.dralatec.traceback.LocalEventConsts;
import com.dralatec.traceback.LogUtils;

import java.lang.reflect.Field;
import java.net.URLDecoder;
import java.util.Arrays;
import java.util.HashMap;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

class FacebookAdInfo {
    private FacebookNativeIntegration nativeIntegration;
    private FacebookAdViewIntegration adViewIntegration;
    private AudienceNetworkTracker audienceNetworkTracker;

    private static FacebookAdInfo instance;

    /**
     * Only the first call creates the instance and its three integration objects; later calls
     * change nothing.
     */
    public static void setUp() {
        if (instance == null) {
            instance = new FacebookAdInfo();
            instance.adViewIntegration = new FacebookAdViewIntegration();
            instance.audienceNetworkTracker = new AudienceNetworkTracker();
            instance.nativeIntegration = new FacebookNativeIntegration();
        }
    }

    // True for a URL with one of the expected prefixes that is not a link URL.
    static boolean isFacebookUrl(String url) {
        // Null and empty strings return false before any prefix is decoded.
        if (TextUtils.isEmpty(url)) {
            return false;
        } else if (!url.startsWith(decodeString((short) encodedData[161], (byte) encodedData[196], 134)) &&
                !url.startsWith(decodeString((short) encodedData[194], (byte) encodedData[196], 939))) {
            return false;
        } else if (isLinkUrl(url)) {
            return false;
        }
        return true;
    }

    /**
     * URL-decodes the input with a decoded charset name, then checks the result against two
     * decoded prefixes. If decoding throws, null input included, the undecoded value is kept, so
     * null reaches the emptiness check and returns false. Escaped prefixes therefore match as well
     * as literal ones.
     */
    static boolean isLinkUrl(String url) {
        try {
            url = URLDecoder.decode(url, decodeString((short) encodedData[46], (byte) (encodedData[802] - 1), (short) (seed & 0x3bf)));
        } catch(Exception ignored) {}

        return (!TextUtils.isEmpty(url) && (url.startsWith(decodeString((short) -encodedData[421], (byte) encodedData[196], 909)) ||
                url.startsWith(decodeString((short) encodedData[305], (byte) encodedData[196], 997))));
    }

    /**
     * Hands IntegrationUtils.getObjectField the ad, a checker accepting only fields whose non-null
     * value asUrlString turns into a string, a getter listing the declared fields of each object
     * it visits, a one-element list holding a decoded name, and the value 4. The matched field's
     * value goes through asUrlString again to give the result; with no match the method returns
     * null.
     */
    final String extractUrl(Object ad) {
        IntegrationUtils.ObjectField objectField = IntegrationUtils.getObjectField(ad, new IntegrationUtils.ObjectFieldChecker() {
            @Override
            public final boolean check(IntegrationUtils.ObjectField field) {
                return field.getValue() != null && asUrlString(field.getValue()) != null;
            }
        }, new IntegrationUtils.FieldGetter() {
            @Override
            public final Field[] get(Object obj) {
                return obj.getClass().getDeclaredFields();
            }
        }, Arrays.asList(new String[]{decodeString((short) encodedData[208], (byte) encodedData[244], (short) (encodedData[825] - 1))}), 4);
        return objectField != null ? asUrlString(objectField.getValue()) : null;
    }

    private static String asUrlString(Object obj) {
        // The same decoded regex serves both the controller search and the whole-string match
        // below.
        String urlRegex = decodeString((short) encodedData[161], (byte) (encodedData[161] | 0x16), 837);

        try {
            // With the ad classes loaded, any object that is not a DisplayAdController, plain
            // strings included, returns null here; the code after the catch runs only when the
            // class cannot be loaded.
            if (!DisplayAdController.class.isInstance(obj)) {
                return null;
            }
            return IntegrationUtils.getFirstString(obj, urlRegex);
        } catch (NoClassDefFoundError e) {
        }
        // Falls back to matching a plain string when the ad classes are missing.
        if (String.class.isInstance(obj)) {
            String value = (String) obj;
            // matches requires the whole value to fit the regex, not just part of it.
            if (Pattern.compile(urlRegex).matcher(value).matches()) {
                return value;
            }
        }
        return null;
    }

    HashMap extras = new HashMap<>();

    /**
     * Writes placement id, ad type, integration name, integration version and SDK version into the
     * given object and returns that same object. A null adType reaches put as null, which in
     * org.json removes the key rather than storing a null. On JSONException the error is logged
     * and the object comes back holding only the keys written before the failure.
     */
    static JSONObject putAdInfo(JSONObject json, Advertising.AdType adType, String placementId) {
        try {
            json.put(decodeString((short) encodedData[329], (byte) encodedData[194], (short) (encodedData[194] | 0x42)), placementId);
            json.put(LocalEventConsts.EVENT_KEY_AD_TYPE, adType == null ? null : adType.getValue());
            json.put(LocalEventConsts.EVENT_KEY_INTEGRATION, decodeString((short) encodedData[36], (byte) encodedData[196], 691));
            json.put(LocalEventConsts.EVENT_KEY_IV, decodeString((short) encodedData[46], (byte) encodedData[160], (short) (encodedData[160] | 0x30)));
            try {
                // Passes null as the receiver, so only a static String field yields a value; any
                // Throwable, such as a missing class or field, writes a decoded fallback version
                // instead.
                json.put(LocalEventConsts.EVENT_KEY_SIV, IntegrationUtils.getFirstFieldOfType(AdSdkVersion.class, String.class).get(null));
            } catch (Throwable th) {
                json.put(LocalEventConsts.EVENT_KEY_SIV, decodeString((short) encodedData[46], (byte) encodedData[770], 119));
            }
        } catch (JSONException e) {
            LogUtils.LogError(decodeString((short) encodedData[811], (byte) encodedData[7], 103), decodeString((short) encodedData[770], (byte) encodedData[305], 782) + e.getLocalizedMessage());
        }
        return json;
    }

    
    /**
     * Source table for decodeString, which reads it as a run of byte differences. Its entries are
     * also used as the numeric arguments of many decodeString calls, so editing, inserting or
     * removing any entry can change several decoded strings at once.
     */
    private static final byte[] encodedData = {43, -89, -108, 100, 4, 1, -3, 42, 11, 0, -64, -1, 11, -9, 15, -13, 3, -5, 3, 44, -45, 3, -5, 3, 46, -43, -12, 0, 4, -3, 57, 11, 0, -62, 63, -56, 5, -2, -2, 3, -13, 0, 4, 61, -53, -12, 2, 62, -50, -3, -15, 68, -50, -3, 5, -4, -5, -7, 6, 6, -2, -14, 4, 1, -3, 42, 11, 0, -64, -1, 11, -9, 15, -13, 3, -5, 3, 0, 0, 0, 0, -107, 18, 25, -36, -3, 44, -29, -19, 19, 6, 52, 4, 1, -3, 42, 11, 0, -64, -1, 11, -9, 15, -13, 3, -5, 3, 44, -45, 3, -5, 3, 46, -43, -12, 0, 4, 54, 11, 0, -62, 63, -56, 5, -2, -2, 3, -13, 0, 4, 61, -53, -12, 2, 62, -50, -3, -15, 68, -50, -3, 5, -4, -5, -7, 6, 6, -2, -14, 0, -116, 93, -67, 2, -19, 17, -5, 72, -8, -76, 75, 9, -91, -2, 54, -52, -8, 57, -52, 3, -8, 57, 2, -5, 4, 0, 0, 0, -96, 3, 70, -8, -76, -5, 9, 11, -10, 9, 62, -76, 18, 28, -35, -5, 13, -11, 23, -29, 6, 67, 9, -1, -28, 0, 29, -7, -78, 7, 10, -1, -1, -3, -5, 9, 1, 61, -2, 9, -91, -45, 0, 3, -3, 82, -67, -15, 13, 4, -19, 11, -5, 7, 71, -69, -17, 17, -9, -6, 84, -74, -9, 4, 1, 52, 26, 0, 0, -106, -1, 18, -2, -16, 0, 84, -29, 29, -7, 1, -1, 7, -11, 11, -69, -9, 11, -12, 11, -1, 16, 3, 9, 6, -44, 2, -3, 1, 1, 9, -9, -6, 76, -34, -9, 4, 1, 32, -69, -1, 2, 9, -5, 7, -2, 3, -19, 81, -76, 18, 25, -36, -3, 44, -29, -19, 19, 56, 0, -18, -116, 66, 5, -2, -2, 3, -13, 0, 4, 14, -5, 10, -11, -8, 73, -69, 14, -15, 32, -21, -4, 8, -10, -6, 1, 76, -62, -15, 7, 11, -17, 11, -6, 1, 70, -1, 9, -91, 114, -109, 21, -17, 82, -84, 18, 28, -28, 25, -36, -3, 80, -29, 29, -84, 18, 25, -36, -3, 53, 50, -107, 18, 25, -36, -3, 80, -29, 29, -70, -15, 7, 11, -17, 11, -6, 1, 70, -75, -1, 18, -2, -16, 0, 75, 9, -91, 114, 0, -107, 2, -7, 89, -91, 114, 0, 0, -109, 21, -17, 82, -84, 18, 28, -28, 15, -33, 5, -3, 13, 69, -29, 29, -15, -55, 4, 1, -3, 42, -33, 44, -46, 2, 44, -46, -22, -1, 5, -3, 13, 10, 28, -30, 2, -3, 2, 58, -5, -54, 50, -4, -56, 44, 50, 0, 0, -109, 21, -17, 82, -84, 18, 28, -28, 19, -33, 11, -9, 34, -29, -5, 3, 75, -29, 29, -15, -55, 4, 1, -3, 42, -33, 44, -46, 2, 44, -46, -18, -1, 11, -9, 15, -13, 3, -5, 3, 16, 28, -30, 2, -3, 2, 58, -5, -54, 50, -4, -56, 44, 50, 0, 0, -109, 21, -17, 82, -84, 18, 21, -20, -19, 17, -5, 3, -14, 83, -29, 29, -68, -11, 12, -18, 8, 8, -9, -6, 70, -57, 2, -15, 47, -39, 7, -8, 8, -9, -6, 1, 49, -55, 37, -13, -6, 25, -19, -12, 8, 61, 1, -65, -12, 7, 1, 69, -2, -50, 43, -45, 47, -59, -5, 0, 9, -13, 42, -12, 7, 1, 30, -63, 12, -19, 17, -5, 64, -76, 18, 28, -28, 15, -33, 5, -3, 13, 60, -18, 50, 0, 0, -96, 3, 70, -8, 7, -83, 18, 21, -20, -19, 17, -5, 3, -14, 74, 9, -91, 114, 0, 0, 0, -107, 18, 21, -20, -19, 17, -5, 3, -14, 83, -29, 29, -68, -11, 12, -18, 8, 8, -9, -6, 70, -57, 2, -15, 47, -39, 7, -8, 8, -9, -6, 1, 49, -55, 37, -13, -6, 25, -19, -12, 8, 61, 1, -65, -12, 7, 1, 69, -2, -50, 43, -45, 47, -59, -5, 0, 9, -13, 42, -12, 7, 1, 30, -63, 12, -19, 17, -5, 64, -76, 18, 28, -28, 19, -33, 11, -9, 34, -29, -5, 3, 66, -18, 50, 0, 0, 0, -96, 3, 70, -8, -76, 18, 21, -20, -19, 17, -5, 3, -14, 74, 9, -91, 114, 0, 0, 0, 0, -109, 21, -17, 82, -84, 18, 28, -35, -5, 13, -11, 23, -29, 6, 76, -29, 29, -68, -1, 2, -12, 11, -1, 16, 3, 9, 6, -44, 2, -3, 1, 1, 9, -9, -6, 76, -76, 18, 21, -20, -19, 17, -5, 3, -14, 24, 43, -45, 47, -69, -2, 19, -17, -1, 2, 9, -5, 7, 63, -76, 18, 21, -20, -19, 17, -5, 3, -14, 24, 43, -45, 47, -59, -5, 10, -1, -19, 41, -23, 62, 1, -69, 3, -5, 3, 46, 22, -2, 9, -11, 11, -21, 12, 0, -18, 50, 0, 0, 0, -116, 116, 0, 0, -116, 116, 0, 0, -96, 3, 70, -8, -76, 18, 21, -20, -19, 17, -5, 3, -14, 74, 9, -91, 114, 0, 0, 0, -107, 18, 25, -36, -3, 44, -29, -19, 19, 6, 52, 1, 14, 25, -11, 4, 1, -3, 42, 11, 0, -68, -1, 5, -3, 13, 4, -2, 2, -2, -13, 0, 3, -3, -12, 2, 63, -56, 5, -2, -2, 3, -13, 0, 4, 61, 4, 0, 2, 1, 11, 33, -38, -27, -2, -2, 3, -13, 0, 4, 42, -35, 24, -29, -10, -1, 15, -9, 9, -13, 4, 11, -2, -2, -8, 8, -9, -6, 43, -27, 0, 0, 0, -116, 0, 0, -116, 0, 0, 0, -107, 18, 25, -36, -3, 44, -29, -19, 19, 6, 52, 0, -107, 18, 28, -28, 25, -36, -3, 72, -75, -1, 18, -2, -16, 0, 75, -18, -54, 61, -29, 29, -7, -67, -9, 76, -20, -54, 61, -29, 29, -84, 18, 21, -20, -19, 17, -5, 3, -14, 24, 43, -45, 34, 81, 12, -16, 7, -18, -54, 61, -29, 29, -84, 18, 28, -35, -5, 13, -11, 23, -29, 6, 49}
    ;
    /**
     * Non-final; masked with 0x3bf it becomes the length argument that picks the charset name in
     * isLinkUrl, so changing it changes which bytes are decoded.
     */
    private static int seed = 202;
    /**
     * Assigned once in the static block below, which interleaves decoded fragments with the
     * destination URL, final URL and click source keys from LocalEventConsts, in that order.
     */
    static final String EVENT_TEMPLATE;

    static {
        // Static initializers run in textual order, so this block sees encodedData and seed
        // already set; placed above them it would decode from a null table.
        EVENT_TEMPLATE = decodeString(544, (byte) encodedData[58], 684)
                + LocalEventConsts.EVENT_KEY_DESTINATION_URL
                + decodeString((short) encodedData[14], 86, (short) encodedData[811])
                + decodeString((short) encodedData[7], (byte) encodedData[825], 826)
                + decodeString((short) encodedData[194], (byte) encodedData[825], 924)
                + LocalEventConsts.EVENT_KEY_FINAL_URL
                + decodeString((short) encodedData[194], 86, (short) encodedData[9])
                + decodeString((short) encodedData[46], (byte) encodedData[825], (short) encodedData[417])
                + decodeString((short) encodedData[527], (byte) encodedData[825], (short) encodedData[47])
                + LocalEventConsts.EVENT_KEY_CLICK_SOURCE
                + decodeString((short) encodedData[207], 86, (short) (encodedData[285] - 1))
                + decodeString((short) encodedData[5], (byte) encodedData[825], (short) -encodedData[556])
                + decodeString((short) encodedData[43], (byte) encodedData[825], (short) (encodedData[825] | 0x280))
                + decodeString((short) encodedData[194], (byte) encodedData[825], 852)
                + decodeString((short) encodedData[14], (byte) encodedData[825], (short) (encodedData[825] & 0xb8))
                + decodeString((short) encodedData[9], (byte) encodedData[825], 693)
                + decodeString((short) encodedData[16], (byte) encodedData[9], (short) encodedData[36]);
    }

    // Rebuilds a string whose bytes are stored as running differences in encodedData.
    private static String decodeString(int padding, int start, int length) {
        byte[] data = encodedData;
        // The result is padding + 3 bytes long; a padding below -3 makes the size negative and
        // throws NegativeArraySizeException.
        int decodedSize = padding + 3;
        byte[] decoded = new byte[decodedSize];
        int decodedOffset = -1;
        int i = decodedSize - 1;
        // length picks where reading starts, at index 1001 - length, so length 826 starts at index
        // 175; reading then moves forward one entry per output byte after the first.
        int start2 = 1001 - length;
        // The first output byte is 125 - start and each later byte is the previous one minus the
        // next table entry. With padding 0 the loop writes three bytes and reads two entries,
        // stopping right after the last write so no extra entry is read.
        int key = 125 - start;
        while (true) {
            decodedOffset++;
            // The cast keeps only the low eight bits, so key may drift outside the byte range
            // without harm.
            decoded[decodedOffset] = (byte) key;
            if (decodedOffset == i) {
                break;
            }
            byte input = data[start2];
            key -= input;
            start2++;
        }
        // The String(byte[], int) constructor with hibyte 0 turns each byte into a char from 0 to
        // 255 without any charset; intern lets repeated decodes of the same text share one
        // instance.
        return new String(decoded, 0).intern();
    }
}
