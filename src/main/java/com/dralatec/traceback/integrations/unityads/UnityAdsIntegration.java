/*
 * Watches the Unity Ads lifecycle and re-posts it as local events. `install` sets everything up:
 * it builds the single shared instance, hooks an activity listener and a frame listener, and
 * registers handlers for the display, extra-data, click, video-completed and closed events. A
 * display is only reported once two signals have both arrived, in either order: the local display
 * event sets `ready`, and the wrapped Unity Ads listener's start callback sets `started`.
 * `onAdDisplayed` then posts the displayed event and at most one impression. Impressions that
 * arrive early wait in `pendingEvent`, and the copied impression extras are merged into later
 * click, completion and close events.
 */
package com.dralatec.traceback.integrations.unityads;

import android.text.TextUtils;

import com.dralatec.traceback.Advertising;
import com.dralatec.traceback.IntegrationUtils;
import com.dralatec.traceback.LocalEventConsts;
import com.dralatec.traceback.LocalEventManager;
import com.dralatec.traceback.LogUtils;
import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;
import com.unity3d.ads.adunit.AdUnitActivity;
import com.unity3d.ads.mediation.IUnityAdsExtendedListener;
import com.unity3d.ads.properties.ClientProperties;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Only one instance is used, held in the static `instance` field. Its fields are changed from
 * local event handlers and from Unity Ads listener callbacks. Only `postImpression` and the middle
 * block of `onAdDisplayed` take the instance lock.
 */
final class UnityAdsIntegration {
    /**
     * Source table for `decodeString`. Each decoded string is a running sum over a run of
     * consecutive entries, so every offset used with this table depends on the exact order and
     * count of its bytes.
     */
    static final byte[] encodedStrings = new byte[] { 126, -3, -108, -3, -1, 106, -3, 6, -90, 90, 24, -6, 10, 4, -57, 34, 14, -1, -1, 92, 8, 2,
            -83, 7, 77, -22, 16, -83, 79, 1, -4, 0, -12, 12, 1, 4, -90, 72, 4, -79, 86, -15, 4, -11, 10, 7, -79, -10,
            90, -92, -1, 115, -94, 66, -3, 18, -18, 4, -65, 75, -76, -10, 90, -1, -1, -1, 29, -1, -1, -1, 95, -4, -71,
            7, 78, -15, 4, -11, 10, 7, -74, 63, -14, 18, -12, 12, -18, -4, 15, -10, -6, 2, -3, -11, 20, 1, -4, 0, -12,
            12, 1, 4, -29, -62, 28, -1, -1, -30, 86, -15, 4, -11, 10, 7, -74, 72, -19, -4, 19, -14, -5, 17, -22, 15,
            -10, -6, 2, -3, -61, -10, 90, -92, -1, 115, -94, 68, 6, 6, -15, -70, 72, -4, -71, 7, 78, -15, 4, -11, 10, 7,
            -74, 63, -14, 18, -12, 12, -18, -4, 15, -10, -6, 2, -3, -61, -10, 90, -92, -1, -1, -1, 107, -8, -6, 10, 4,
            -57, 34, 14, -42, 40, -43, 36, 5, -16, 12, -13, -6, 1, 1, -56, 57, -8, 12, -11, 7, -8, -29, 36, 7, -8, -13,
            -3, 18, -12, 5, -2, -65, 50, 14, -1, -5, 12, -82, 76, -8, -6, 10, 4, -57, 34, 14, -42, 40, -43, 36, 5, -16,
            12, -13, -6, 1, 1, -58, -13, 64, 16, -12, 13, -9, -9, 8, 5, -2, -75, 17, -28, -1, -1, -1, -1, 115, -94, -1,
            -1, -1, 95, -4, -71, 7, 57, 15, -10, -6, 2, -3, -32, 40, 5, -8, -11, -60, -10, 90, -92, 12, -14, -1, -1,
            108, -22, 16, -83, 65, 15, -10, -6, 2, -3, -32, 40, 5, -8, -11, -69, 28, -30, 69, -6, 10, 6, -15, -43, -28,
            24, -6, 10, 4, -57, 34, 14, -43, 36, 5, -16, 12, 0, 0, -12, 10, -12, -9, 10, 106, -3, 6, -90, 90, -8, 25,
            -27, 6, 66, 8, -71, 73, -1, -21, -1, -3, -48, -12, -1, -1, -1, 108, -22, 16, -83, 83, -19, -19, 27, -12, 23,
            -40, 18, 1, -3, 18, -89, 28, -30, 14, 56, 11, -1, -5, 2, -53, -6, 32, -45, 45, -3, -45, 45, 18, -5, -12, 23,
            -31, -46, 46, 9, 7, -1, -9, 4, -8, -11, -46, 46, 5, 11, -3, -19, -45, 45, 21, 0, -6, 2, -14, -11, -45, 45,
            3, 14, -1, 2, -25, -45, 45, 6, 0, 14, -20, 7, 2, 6, -25, -29, 29, 11, -6, -40, 29, 2, -3, -59, 4, 53, -51,
            3, 55, -45, -1, 106, -19, -26, 35, 2, -73, -2, -2, 0, -8, 10, -12, 68, 8, -12, 11, -12, 0, -17, -4, -10, -7,
            43, -3, 2, -2, -2, -10, 8, 5, -77, 33, 8, -5, -2, -33, 68, 0, -3, -10, 4, -8, 1, -4, 18, -82, 75, -19, -26,
            35, 2, -45, 28, 18, -20, -57, -1, -1, 17, -1, 106, -19, -26, 35, 2, -45, 28, 18, -20, -7, -53, 2, -36, 33,
            16, -12, 12, -14, 10, 4, -44, 18, 11, -9, -7, 11, -9, -29, 26, -1, 115, -1, -1, -1, -1, -1, -1, 109, -15, 4,
            -11, 10, 7, -29, 20, 1, -4, 0, -12, 12, 1, 4, -29, -3, 27, -15, 4, -11, 10, 7, -40, 33, -4, 0, -20, -62, 28,
            -30, 83, -19, -12, 13, -4, -13, 18, -5, 17, -54, 47, -10, -6, 2, -3, -43, -28, -1, -1, 115, -1, -1, -1, 115,
            -94, 66, -3, 18, -18, 4, -73, 7, 60, -61, -10, 90, 1, -94, 11, -12, 0, -57, 51, 10, -3, -15, -16, 18, -6, 0,
            9, -43, 40, -11, -17, 20, 3, -9, 12, -1, 108, -22, 16, -83, 83, -19, -26, 35, 2, -45, 28, 18, -20, -66, 28,
            -30, 70, -3, 14, -33, 13, -26, 35, 2, -45, 28, 18, -20, -58, 0, 17, 44, -1, -4, 2, -83, 66, 14, -14, -5, 18,
            -12, 4, -8, -72, 72, 3, 2, -18, 5, 18, -5, -3, -18, -66, 73, 8, -5, -2, -67, -1, 115, -94, -1, -1, -1, 95,
            -4, -71, 7, 78, -15, 4, -11, 10, 7, -74, 57, -8, 17, -37, 39, -10, -31, 33, -4, 0, -12, 12, 1, 4, -82, 71,
            1, -4, 0, -12, 12, 1, 4, -81, -1, -10, 90, -92, -1, -1, 115, -82, -13, -1, -1, -1, 107, -8, -6, 10, 4, -57,
            34, 14, -42, 40, -43, 36, 5, -16, 12, -13, -6, 1, 1, -56, 57, -8, 12, -11, 7, -8, -35, 29, 10, -1, -11, -2,
            1, 7, -62, 50, 14, -1, -5, 12, -82, 76, -8, -6, 10, 4, -57, 34, 14, -42, 40, -43, 36, 5, -16, 12, -13, -6,
            1, 1, -58, -13, 64, 16, -12, 13, -9, -9, 8, 5, -2, -75, 17, -28, -1, -1, 95, -4, -71, 7, 75, 4, -10, -12, 9,
            -10, -71, 64, 2, 17, -14, -6, -69, 28, -1, -1, -30, 6, 77, -8, -11, 0, 0, 2, 4, -10, -2, -62, 1, -10, 90, 4,
            5, -16, 1, 10, -18, 18, -12, 5, -2, -36, 25, 19, -1, -1, -1, -1, 115, -67, -5, -1, -3, -2, -12, -34, 51, 29,
            -18, 1, 1, -4, -2, 1, 7, -23, 24, -6, 10, 4, -57, 34, 14, -1, -1, -1, -1, -1, -1, 88, 15, -14, -5, 9, -49,
            -28, -1, -1, -1, -1, -1, 95, -4, -71, 7, 78, -15, 4, -11, 10, 7, -29, 20, 1, -4, 0, -12, 12, 1, 4, -29, -3,
            27, -15, 4, -11, 10, 7, -40, 33, -4, 0, -20, -62, 28, -1, -1, -30, 86, -15, 4, -11, 10, 7, -74, 72, -19, -4,
            19, -14, -5, 17, -22, 15, -10, -6, 2, -3, -61, -10, 90, -92, 44, -1, -4, 2, -83, 70, -3, 14, -1, -12, 4, -8,
            -72, 79, -5, -12, 1, 1, 7, -9, 8, 5, -70, 51, -3, 11, 2, -16, 7, -3, 6, -79, 72, 4, -9, 8, -80, 69, 11, -4,
            -3, -78, 73, 8, -5, -2, -53, -27, -3, -15, -15, 13, -4, -13, 18, -5, 17, -48, 24, 17, -12, -1, -1, -1, -1,
            109, -15, 4, -11, 10, 7, -74, 63, -14, 18, -12, 12, -18, -4, 15, -10, -6, 2, -3, -11, 20, 1, -4, 0, -12, 12,
            1, 4, -29, -62, 28, -30, 83, -19, -12, 13, -4, -13, 18, -5, 17, -54, 47, -10, -6, 2, -3, -43, -28, -5, -12,
            1, 1, 7, -9, 8, 5, -2, 53, -62, 28, -30, 77, -10, 17, -88, 35, 28, 18, -16, -62, 0, 4, 56, -3, 14, -33, 20,
            3, -9, -62, 0, 17, -1, -1, -1, 108, -22, 16, -83, 83, -19, -22, 19, 18, -18, 4, -4, 13, -84, 28, -30, 76, 4,
            -18, 7, -6, -55, 56, -3, 14, -48, 38, -8, 7, -9, 8, 5, -2, -50, 54, -38, 12, 5, -26, 18, 11, -9, -62, -2,
            65, -4, 11, -18, 11, -9, -63, 1, 49, -44, 44, -48, 68, -2, -16, 0, 10, -13, -54, 62, -13, 18, -18, 4, -65,
            75, -19, -19, 27, -12, 23, -40, 18, 1, -3, 18, -80, 17, -1, 95, -4, -71, 7, 78, -15, 4, -11, 10, 7, -74, 63,
            -14, 18, -12, 12, -18, -4, 15, -10, -6, 2, -3, -70, 5, -1, -7, 86, -15, 4, -11, 10, 7, -74, 63, -14, 18,
            -12, 12, -18, -4, 15, -10, -6, 2, -3, -56, 48, 2, -2, 1, 7, -7, 8, -11, -60, -10, 90, -92, -1, -1, -1, -1,
            104, -14, 14, 0, -4, -5, -79, 90, -1, -1, -1, -1, -1, 115, -94, -1, 115, -67, -28, -1, -1, 115, -94, -1, -1,
            108, -22, 16, -83, 64, 2, 17, -14, -6, -69, 28, -30, 86, -15, 4, -11, 10, 7, -74, 72, -19, -4, 19, -14, -5,
            17, -74, 48, 3, 17, -4, -1, -14, 8, 5, -52, 34, -16, 24, -6, 10, -71, 48, 3, -3, 11, 2, -16, 7, -3, 6, -65,
            48, 4, -4, 18, -20, -52, 50, 14, -1, -30, 32, -6, 2, -14, -29, 26, -42, -6, -8, -6, 10, 4, -25, 2, 14, -6,
            1, -3, 2, 44, -1, -4, 2, -83, 66, 14, -14, -5, 18, -12, 4, -8, -72, 68, 16, -18, 8, 5, -85, 73, 8, -5, -2,
            -53, -27, 10, -1, 2, 7, -37, 23, -3, 6, 8, -32, 26, -39, 36, -5, -6, -3, 16, 115, -67, 11, -1, -5, -55, -12,
            -1, 69, -8, -6, 10, 4, -71, 48, -55, 52, 11, -3, -63, 60, -8, 1, -7, 10, -62, 64, 1, -10, 12, -22, 1, 21,
            -77, 66, -2, -4, -4, -7, 21, -1, -1, 115, -67, -4, -71, 7, -8, 85, -15, 4, -11, 10, 7, -74, 70, -8, -6, 10,
            4, -57, 34, 14, -42, 40, -43, 36, 5, -16, 12, -13, -6, 1, 1, -61, -10, 90, -92, -24, 108, -22, 16, -83, 84,
            -8, -6, 10, 4, -57, 34, 14, -42, 40, -43, 36, 5, -16, 12, -13, -6, 1, 1, -70, 28, -30, 86, -15, 4, -11, 10,
            7, -74, 72, -19, -4, 19, -14, -5, 17, -22, 15, -10, -6, 2, -3, -43, -28, -24, 95, -4, -71, 7, 75, 4, -10,
            -12, 9, -10, -71, 84, -8, -6, 10, 4, -57, 34, 14, -42, 40, -43, 36, 5, -16, 12, -13, -6, 1, 1, -70, 0, 27,
            -1, -30, 6, 77, -8, -11, 0, 0, 2, 4, -10, -2, -62, 1, -10, 90, -92, -24, -1, 108, -22, 16, -83, 83, -19,
            -12, 13, -4, -13, 18, -5, 17, -54, 47, -10, -6, 2, -3, -70, 28, -30, 90, -92, -24, -1, -1, 94, -8, 12, -11,
            7, -8, -29, 36, 7, -8, -13, -3, 18, -12, 5, -2, -53, -27, 69, 14, -8, -12, 16, -12, 5, -2, -71, 65, 8, -5,
            -2, -70, -10, 90, -92, -24, -1, -1, -1, 106, -3, 6, -90, 90, -92, -24, -1, -1, -1, -1, 108, -22, 16, -83,
            66, 11, -3, -1, -13, 12, -11, 14, -84, 28, -30, 41, 8, -5, -2, -33, 65, -16, 16, 0, -15, -62, 65, 8, -5, -2,
            -70, 17, -28, -24, -1, -1, -1, -1, 92, 8, 2, -83, 7, 77, -22, 16, -83, 72, -74, 28, -30, 15, 10, -28, 72,
            -74, 27, -29, 66, 11, -3, -1, -13, 12, -11, 14, -70, 61, -8, 8, -8, 12, -13, -46, -28, 72, -63, -1, -3, -10,
            90, -92, -24, -1, -1, -1, -1, -1, 95, -4, -71, 7, 58, 11, -3, -1, -13, 12, -11, 14, -25, 13, -13, -3, -44,
            44, -62, 28, -1, -1, -30, 6, 59, 11, -3, -64, 70, -8, -6, 10, 4, -71, 48, -55, 50, 2, 14, -70, 50, 14, -8,
            -60, 35, 18, 11, 3, -17, 13, 0, -78, -8, 5, -1, -7, -24, -1, -1, -1, -1, -1, -1, 89, 11, -3, -1, -13, 12,
            -11, 14, -25, 13, -13, -3, -43, 43, -62, 28, -1, -1, -30, 6, 72, -2, 3, 0, -78, 1, -10, 90, -92, -1, -1, -1,
            -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -24, 95, -4, -71, 7, 58, 11,
            -3, -1, -13, 12, -11, 14, -25, 13, -13, -3, -42, 42, -3, -43, 43, -48, 58, 4, -11, 0, 18, -42, 22, -63, -2,
            7, 70, -14, -6, 0, 9, -17, 5, 8, -11, -54, -9, 1, -10, 0, 27, -30, 12, 3, -9, -10, 90, -92, -24, -1, -1, -1,
            -1, -1, -1, -1, 106, -19, -13, 18, -6, 0, 9, -43, 40, -11, -61, 0, 17, -51, -1, -1, -1, -1, -1, -1, 115,
            -94, -24, -1, -1, -1, -1, -1, 115, -94, -24, -1, -1, -1, -1, -1, 95, -4, -71, 7, 58, 11, -3, -1, -13, 12,
            -11, 14, -25, 13, -13, -3, -44, 44, -62, 28, -1, -1, -30, 6, 59, 11, -3, -64, 70, -8, -6, 10, 4, -71, 48,
            -55, 50, 2, 14, -70, 50, 14, -8, -60, 26, 36, 5, -16, 8, 5, -78, -8, 5, -1, -7, -24, -1, -1, -1, -1, -1, -1,
            89, 11, -3, -1, -13, 12, -11, 14, -25, 13, -13, -3, -43, 43, -62, 28, -1, -1, -30, 6, 68, -12, 19, -8, -12,
            4, -66, 1, -10, 90, -92, -24, -1, -1, -1, -1, -1, -1, 95, -4, -71, 7, 58, 11, -3, -1, -13, 12, -11, 14, -25,
            13, -13, -3, -42, 42, -62, 5, -1, -7, 66, 11, -3, -1, -13, 12, -11, 14, -25, 13, -13, -3, -42, 42, -3, -44,
            44, -62, 5, -1, -7, 66, 11, -3, -1, -13, 12, -11, 14, -25, 13, -13, -3, -42, 42, -3, -44, 44, -3, -53, 77,
            -4, -10, -67, 53, -53, -10, 90, -115, -1, -1, -1, -1, -1, -1, -1, 108, -22, 16, -83, 84, -4, -7, -77, 28,
            -30, 66, 11, -3, -1, -13, 12, -11, 14, -25, 13, -13, -3, -42, 42, -3, -44, 44, -3, -53, 77, -4, -10, -67,
            53, -85, -1, -1, -1, -1, -1, -1, 115, -94, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -24, -1, -1, -1, 106,
            -19, -32, 40, -4, -7, 7, -68, 82, -92, -1, -1, -1, 115, -94, 108, -22, 16, -83, 70, -3, 14, -33, 13, -26,
            35, 2, -45, 28, 18, -20, -66, 28, -30, 69, 14, -8, -12, 16, -12, 5, -2, -71, 0, -10, 90, -3, 11, 2, -16, 7,
            -3, 6, -1, -1, 92, 8, 2, -83, 7, 77, -22, 16, -83, 79, 1, -4, 0, -12, 12, 1, 4, -90, 72, 4, -79, 86, -15, 4,
            -11, 10, 7, -74, 63, -14, 18, -12, 12, -18, -4, 15, -10, -6, 2, -3, -61, -10, 90, -92, -1, -1, -1, -1, -1,
            -1, 88, 15, -10, -6, 2, -3, -32, 40, 5, -8, -11, -69, 28, -30, 83, -3, 2, -17, -43, -28, 44, -1, -4, 2, -83,
            66, 14, -14, -5, 18, -12, 4, -8, -72, 82, -15, 14, 0, -6, -81, 79, -16, 16, -18, 11, 5, -58, -27, -1, -1,
            -1, -1, 92, 8, 2, -83, 7, 77, -22, 16, -83, 86, -15, 4, -11, 10, 7, -40, 33, -4, 0, -81, 72, 4, -79, 86,
            -15, 4, -11, 10, 7, -29, 20, 1, -4, 0, -12, 12, 1, 4, -29, -53, -10, 90, -92, -8, 25, -27, 64, 2, 17, -14,
            -6, -57, -8, 25, -27, -1, -1, -1, -1, -1, 29, -1, -1, -1, 115, -1, 115, -94, 68, 6, 6, -15, -70, 90, -92,
            -1, -1, 94, -8, 12, -11, 7, -8, -35, 29, 10, -1, -11, -2, 1, 7, -50, -27, 69, 14, -8, -12, 16, -12, 5, -2,
            -71, 0, -10, 90, -92, 106, -19, -26, 35, 2, -45, 28, 18, -20, -66, 28, -30, 70, -3, 14, -33, 13, -26, 35, 2,
            -45, 28, 18, -20, -58, 0, 17, -12, -2, -10, -29, 26, 44, -1, -4, 2, -83, 64, 2, -1, 4, 4, -8, -72, 64, 2,
            -69, 79, -16, 1, 7, -11, 5, -3, -70, 83, -6, -80, 73, 8, -5, -2, -53, -27, -8, 25, -27, 83, -19, -22, 19,
            18, -18, 4, -4, 13, -25, -44, 44, -50, -1, -1, 109, -15, 4, -11, 10, 7, -74, 63, -14, 18, -12, 12, -18, -4,
            15, -10, -6, 2, -3, -56, 48, 2, -2, 1, 7, -7, 8, -11, -69, 28, -30, 83, -19, -12, 13, -4, -13, 18, -5, 17,
            -54, 47, -10, -6, 2, -3, -43, -28, -22, 16, -83, 78, -2, -27, 13, -25, 40, -43, 36, -5, -6, -3, 16, -16, -2,
            -69, 28, -30, 69, 14, -8, -12, 16, -12, 5, -2, -71, 0, -10, 90, 14, -1, -30, 32, -6, 2, -14, -29, 26, -1,
            -1, -1, 95, -4, -71, 7, 75, -19, -22, 19, 18, -18, 4, -4, 13, -75, -10, 90, 11, -1, -5, 2, -58, -12, -1, 69,
            -8, -6, 10, 4, -71, 48, -55, 52, 11, -3, -63, 60, -8, 1, -7, 10, -62, 64, 1, -10, 12, -22, 1, 21, -77, 66,
            -2, -4, -4, -7, 21, 115, -94, -1, -1, -1, -1, 88, 15, -14, -5, 9, -49, -28, 25, -27, 84, -4, -7, -77, 91,
            -1, -93, 6, 77, -8, -4, 2, 0, 7, -10, -72, -8, 92, -85, 17, 115, -94, 66, -3, 18, -18, 4, -73, 7, 60, -61,
            -10, 90, 1, -1, -1, 104, -14, 14, 0, -4, -5, -79, 90, -1, -1, 104, -14, 14, 0, -4, -5, -79, 90, 1, -67 };

    /**
     * Used only in bitmask expressions that produce `decodeString` arguments. For example, 245 &
     * 0x17e = 116, the byte passed by most calls below. It must stay declared above `lookupKeys`.
     * Static initializers run in text order, so a later declaration would leave `key` at 0 while
     * `lookupKeys` is built, and every derived argument would change.
     */
    private static int key = 245;
    /**
     * Built once when the class is initialized. It joins decoded segments with several
     * `LocalEventConsts` key names and the package-name advertiser id type value. `createAdInfo`
     * passes it on to the activity listener, and nothing else in this class reads it.
     */
    private static final String lookupKeys = decodeString(761, (byte) encodedStrings[94], (short) (encodedStrings[94] | 0x502))
            + LocalEventConsts.EVENT_KEY_CLICK_URL
            + decodeString((short) encodedStrings[1905], (byte) -encodedStrings[2724], (short) encodedStrings[382])
            + decodeString((short) encodedStrings[23], (byte) (key & 0x17e), 1487)
            + decodeString((short) encodedStrings[7], (byte) (key & 0x17e), 2516)
            + decodeString((short) encodedStrings[55], (byte) (key & 0x17e), 2177)
            + decodeString((short) encodedStrings[28], (byte) (key & 0x17e), 2595)
            + decodeString((short) encodedStrings[182], (byte) (key & 0x17e), 2032)
            + decodeString((short) -encodedStrings[380], (byte) (key & 0x17e), 319)
            + decodeString((short) encodedStrings[24], (byte) (key & 0x17e), 2027)
            + decodeString((short) encodedStrings[13], (byte) (encodedStrings[13] | 0x70), 1476)
            + decodeString((short) encodedStrings[13], (byte) (encodedStrings[13] | 0x70), 1480)
            + decodeString((short) encodedStrings[597], (byte) (key & 0x17e), 1559)
            + decodeString((short) encodedStrings[207], (byte) (key & 0x17e), (short) (key & 0x3d8))
            + decodeString((short) encodedStrings[440], (byte) (key & 0x17e), 2630)
            + decodeString((short) encodedStrings[382], (byte) (key & 0x17e), 498)
            + decodeString((short) encodedStrings[282], (byte) (key & 0x17e), 2695)
            + decodeString((short) encodedStrings[431], (byte) (key & 0x17e), 1731)
            + decodeString((short) encodedStrings[182], (byte) (key & 0x17e), 541)
            + decodeString((short) encodedStrings[13], (byte) (encodedStrings[13] | 0x70), 1476)
            + decodeString((short) encodedStrings[12], (byte) (key & 0x17e), 329)
            + decodeString((short) encodedStrings[351], (byte) (key & 0x17e), 2486)
            + decodeString((short) encodedStrings[468], (byte) (key & 0x17e), 2745)
            + decodeString((short) encodedStrings[1894], (byte) (key & 0x17e), 2074)
            + decodeString((short) encodedStrings[575], (byte) (key & 0x17e), 398)
            + decodeString((short) encodedStrings[53], (byte) (key & 0x17e), 1858)
            + decodeString((short) encodedStrings[1155], (byte) (key & 0x17e), 2234)
            + decodeString((short) encodedStrings[525], (byte) (key & 0x17e), 452)
            + decodeString((short) encodedStrings[237], (byte) (key & 0x17e), 1871)
            + decodeString((short) encodedStrings[23], (byte) (key & 0x17e), 1487)
            + decodeString((short) encodedStrings[7], (byte) (key & 0x17e), 2516)
            + decodeString((short) encodedStrings[182], (byte) (key & 0x17e), 541)
            + decodeString((short) encodedStrings[1905], (byte) (key & 0x17e), 2510)
            + decodeString((short) encodedStrings[364], (byte) (key & 0x17e), (short) encodedStrings[190])
            + decodeString((short) encodedStrings[182], (byte) (key & 0x17e), 541)
            + decodeString((short) encodedStrings[13], (byte) (encodedStrings[13] | 0x70), 1476)
            + decodeString((short) encodedStrings[406], (byte) (key & 0x17e), 2077)
            + decodeString((short) encodedStrings[21], (byte) (key & 0x17e), (short) encodedStrings[1785])
            + decodeString((short) -encodedStrings[380], (byte) (key & 0x17e), 536)
            + decodeString((short) encodedStrings[7], (byte) (key & 0x17e), 2758)
            + decodeString((short) encodedStrings[717], (byte) (key & 0x17e), 1472)
            + decodeString((short) -encodedStrings[705], (byte) (key & 0x17e), 1950)
            + decodeString((short) encodedStrings[70], (byte) (key & 0x17e), (short) ((byte) (key & 0x17e) | 0x901))
            + decodeString((short) encodedStrings[1464], (byte) (key & 0x17e), 1644)
            + decodeString((short) encodedStrings[118], (byte) (key & 0x17e), (short) ((byte) (key & 0x17e) + 1))
            + decodeString((short) encodedStrings[33], (byte) (key & 0x17e), 1499)
            + decodeString((short) encodedStrings[7], (byte) (key & 0x17e), 339)
            + LocalEventConsts.EVENT_KEY_FINAL_URL
            + decodeString((short) encodedStrings[26], (byte) encodedStrings[40], (short) (key & 0x3e8))
            + decodeString((short) encodedStrings[7], (byte) (key & 0x17e), 1900)
            + decodeString((short) encodedStrings[13], (byte) (encodedStrings[13] | 0x70), 333)
            + decodeString((short) encodedStrings[406], (byte) (key & 0x17e), 2180)
            + decodeString((short) encodedStrings[12], (byte) (key & 0x17e), (short) encodedStrings[12])
            + decodeString((short) encodedStrings[13], (byte) (encodedStrings[13] | 0x70), 2699)
            + LocalEventConsts.EVENT_KEY_ADVERTISER_ID
            + decodeString((short) encodedStrings[383], (byte) encodedStrings[40], (short) (encodedStrings[40] | 0x109))
            + decodeString((short) encodedStrings[13], (byte) (encodedStrings[13] | 0x70), 2699)
            + LocalEventConsts.EVENT_KEY_ADVERTISER_ID_TYPE
            + decodeString((short) encodedStrings[406], (byte) encodedStrings[40], (short) (encodedStrings[40] | 0x100))
            + Advertising.AdvertiserIdType.PACKAGE_NAME.getValue()
            + decodeString((short) encodedStrings[31], (byte) -encodedStrings[725], 2177)
            + decodeString((short) encodedStrings[13], (byte) (encodedStrings[13] | 0x70), 2699)
            + LocalEventConsts.EVENT_KEY_ADVERTISER_ID_SOURCE
            + decodeString((short) encodedStrings[16], (byte) encodedStrings[40], 2435)
            + decodeString((short) encodedStrings[13], (byte) (encodedStrings[13] | 0x70), 1306)
            + decodeString((short) encodedStrings[237], (byte) (key & 0x17e), 2712)
            + decodeString((short) encodedStrings[33], (byte) (key & 0x17e), (short) encodedStrings[31])
            + decodeString((short) encodedStrings[21], (byte) (key & 0x17e), 2236)
            + decodeString((short) encodedStrings[21], (byte) (key & 0x17e), 1346)
            + decodeString((short) encodedStrings[351], (byte) (key & 0x17e), 288)
            + decodeString((short) encodedStrings[29], (byte) encodedStrings[31], (short) (encodedStrings[31] | 0x81e))
            + decodeString((short) encodedStrings[370], (byte) encodedStrings[23], 158)
            + decodeString((short) encodedStrings[182], (byte) (key & 0x17e), 2440)
            + decodeString((short) encodedStrings[370], (byte) (encodedStrings[370] | 0x54), 2138)
            + decodeString((short) encodedStrings[33], (byte) (key & 0x17e), 2266)
            + LocalEventConsts.EVENT_KEY_TIMESTAMP
            + decodeString((short) encodedStrings[328], (byte) encodedStrings[40], 1669)
            + decodeString((short) encodedStrings[597], (byte) (key & 0x17e), 2326)
            + decodeString((short) encodedStrings[16], (byte) (key & 0x17e), (short) encodedStrings[10])
            + decodeString((short) encodedStrings[29], (byte) encodedStrings[31], (short) (encodedStrings[31] | 0x81e));

    /**
     * Assigned only by `install`. The event handlers and `loadConfig` dereference it without a
     * null check. The handlers are registered only after it is set, but `loadConfig` called before
     * `install` fails with a null pointer, which its catch block reports.
     */
    static UnityAdsIntegration instance;

    /**
     * Set by the wrapped listener's start callback and cleared by `onAdDisplayed`. Together with
     * `ready` it decides when a display is reported.
     */
    boolean started = false;
    /**
     * Set by the local display event and cleared by `onAdDisplayed`. Clearing both flags there
     * keeps a display from being reported twice in one cycle.
     */
    boolean ready = false;
    /**
     * Set true under the lock in `onAdDisplayed` and set false on close. While false,
     * `postImpression` parks events and video completions are dropped.
     */
    boolean displayed = false;
    /**
     * Guards against sending more than one impression per display. Only the local display event
     * resets it, so a close alone does not reopen it.
     */
    boolean impressionSent;
    /**
     * Filled from `ClientProperties` the first time an ad is displayed, then reused for every
     * later event.
     */
    private String gameId;

    /**
     * Chosen when a placement starts, from the configured map or `VIDEO` by default. It stays null
     * until the first start, so earlier events carry no ad type.
     */
    private Advertising.AdType adType;
    private String advertiserId;
    /**
     * The placement id from the most recent start callback. It is added to every event by
     * `addAdFields`.
     */
    private String placementId;
    /**
     * Placement id to `Advertising.AdType`, filled by `loadConfig`. A duplicate id in the config
     * keeps the last entry seen.
     */
    private HashMap adTypes = new HashMap();
    /**
     * A copy of the latest local display event payload. `onAdDisplayed` builds the displayed event
     * on a further copy and reads the ad hash from it.
     */
    JSONObject adData;
    /**
     * A copy of the sent impression with its timestamp removed. It is merged into click,
     * video-completed and closed events, and cleared when the next display event arrives.
     */
    JSONObject extraData;
    /**
     * An impression that passed the filter before `displayed` was true. `onAdDisplayed` replays it
     * through `postImpression`, which clears it once sent.
     */
    private JSONObject pendingEvent;

    /**
     * Does its work only while `instance` is null, so repeated calls do nothing. Each registered
     * event name is a `LocalEventConsts` name plus the same two decoded suffixes. The second
     * suffix is the same decoded value that `createAdInfo` stores in the ad info.
     */
    public static void install() {
        if (instance == null) {
            instance = new UnityAdsIntegration();
            // The activity listener is given the descriptor from `createAdInfo`, which names
            // `AdUnitActivity` and carries `lookupKeys`.
            IntegrationUtils.setupActivityListener(createAdInfo());
            // The frame listener runs until Unity Ads has a current web view app. It then installs
            // the delegate and the listener wrapper, and removes itself.
            IntegrationUtils.setupFrameListener(new FrameChangeListener());
            // Delivers the display event that sets `ready` and may complete a display together
            // with the start callback.
            LocalEventManager.register(LocalEventConsts.EVENT_INTG_AD_DISPLAYED + decodeString((short) encodedStrings[31], (byte) -encodedStrings[684], 1894)
                    + decodeString((short) encodedStrings[118], (byte) encodedStrings[179], 2459), new AdDisplayedEvent());

            // Delivers impression candidates, which go to `postImpression`.
            LocalEventManager.register(LocalEventConsts.EVENT_INTG_AD_DISPLAYED_EXTRA + decodeString((short) encodedStrings[31], (byte) -encodedStrings[684], 1894)
                    + decodeString((short) encodedStrings[118], (byte) encodedStrings[179], 2459), new AdDisplayedExtraEvent());

            // Delivers clicks, which are re-posted as either of two click events depending on the
            // click URL prefix.
            LocalEventManager.register(LocalEventConsts.EVENT_INTG_AD_CLICKED + decodeString((short) encodedStrings[31], (byte) -encodedStrings[684], 1894)
                    + decodeString((short) encodedStrings[118], (byte) encodedStrings[179], 2459), new AdClickedEvent());

            // Video completions are re-posted only while an ad is displayed.
            LocalEventManager.register(LocalEventConsts.EVENT_VIDEO_COMPLETED + decodeString((short) encodedStrings[31], (byte) -encodedStrings[684], 1894)
                    + decodeString((short) encodedStrings[118], (byte) encodedStrings[179], 2459), new VideoCompletedEvent());

            // The close handler clears `displayed` before re-posting the event.
            LocalEventManager.register(LocalEventConsts.EVENT_INTG_AD_CLOSED + decodeString((short) encodedStrings[31], (byte) -encodedStrings[684], 1894)
                    + decodeString((short) encodedStrings[118], (byte) encodedStrings[179], 2459), new AdClosedEvent());
        }
    }

    // Reads the placement ad types, or else the advertiser package, from the integration config.
    static void loadConfig(JSONObject config) {
        // Any exception is caught below and reported, including a null `instance` or a malformed
        // entry. Entries added to the map before the failure stay in it.
        try {
            // The array branch needs the key to be present and its value to be a `JSONArray`. A
            // key holding any other type falls through to the advertiser branch.
            if (config.has(decodeString((short) encodedStrings[383], (byte) encodedStrings[237], 1678))
                    && config.get(decodeString((short) encodedStrings[383], (byte) encodedStrings[237], 1678)) instanceof JSONArray) {
                final JSONArray placements = config.getJSONArray(decodeString((short) encodedStrings[383], (byte) encodedStrings[237], 1678));
                // `getJSONObject` and `getString` throw when an element is not an object or lacks
                // the id. That stops the loop, and the remaining entries are not read.
                for (int i = 0; i < placements.length(); i++) {
                    final JSONObject placement = placements.getJSONObject(i);
                    final Map adTypeMap = instance.adTypes;
                    final String placementId = placement.getString(decodeString((short) encodedStrings[29], (byte) encodedStrings[94], 1401));
                    Advertising.AdType adType;
                    // `optBoolean` returns false when the flag is missing, so an entry without it
                    // maps to `REWARDED_VIDEO`. Only an explicit true gives `VIDEO`.
                    if (placement.optBoolean(decodeString((short) encodedStrings[20], (byte) encodedStrings[104], 1363))) {
                        adType = Advertising.AdType.VIDEO;
                    }
                    else {
                        adType = Advertising.AdType.REWARDED_VIDEO;
                    }
                    adTypeMap.put(placementId, adType);
                }
                // Returning here means a config that has the placement array never sets
                // `advertiserId`, even if the advertiser object is also present.
                return;
            }
            if (config.has(decodeString((short) encodedStrings[23], (byte) encodedStrings[525], 505))) {
                // Throws, and is reported, if the nested object lacks the inner key. In that case
                // `advertiserId` keeps its earlier value.
                instance.advertiserId = config.getJSONObject(decodeString((short) encodedStrings[23], (byte) encodedStrings[525], 505))
                        .getString(decodeString((short) encodedStrings[383], (byte) encodedStrings[104], (short) encodedStrings[0]));
            }
        }
        catch (Exception ex) {
            // The message is a decoded prefix plus the exception's localized message, and the
            // exception itself is passed along.
            IntegrationUtils.sendErrorForIntegration(decodeString((short) encodedStrings[353], (byte) encodedStrings[1894], 1894),
                    decodeString((short) encodedStrings[1251], (byte) encodedStrings[363], 1792) + ex.getLocalizedMessage(), decodeString((short) encodedStrings[23], (byte) encodedStrings[179], 2752),
                    ex);
        }
    }

    /**
     * Builds the descriptor for `IntegrationUtils.setupActivityListener` from five entries. These
     * are the Unity Ads ad activity class name, the same decoded suffix used for the event names,
     * `lookupKeys`, and two true flags.
     */
    private static JSONObject createAdInfo() {
        final JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(decodeString((short) encodedStrings[237], (byte) encodedStrings[104], 2254), AdUnitActivity.class.getName());
            jsonObject.put(decodeString((short) encodedStrings[237], (byte) encodedStrings[94], 1913), decodeString((short) encodedStrings[118], (byte) encodedStrings[179], 2459));
            jsonObject.put(decodeString((short) encodedStrings[383], (byte) encodedStrings[118], 1355), lookupKeys);
            jsonObject.put(decodeString((short) encodedStrings[237], (byte) encodedStrings[20], 1744), true);
            jsonObject.put(decodeString((short) encodedStrings[88], (byte) encodedStrings[20], (short) (encodedStrings[20] | 0x861)), true);
        }
        catch (JSONException ex) {
            LogUtils.LogError(decodeString((short) encodedStrings[353], (byte) encodedStrings[1894], 1894), decodeString((short) encodedStrings[104], (byte) encodedStrings[363], 426)
                    + ex + decodeString((short) encodedStrings[21], (byte) -encodedStrings[2724], 2488) + ex.getLocalizedMessage());
        }
        return jsonObject;
    }

    /**
     * Runs once per display cycle. It is reached from the start callback when `ready` is already
     * set, or from the display event when `started` is already set.
     */
    final void onAdDisplayed() {
        // Clearing both flags first means that if the other trigger arrives later in the same
        // cycle, it sees one flag false and does not call this again.
        this.started = false;
        this.ready = false;
        if (this.gameId == null) {
            this.gameId = ClientProperties.getGameId();
        }
        // Works on a copy, so the fields added here never end up in `adData`. The ad hash read
        // further down comes from the untouched original.
        final JSONObject displayedData = this.addAdFields(IntegrationUtils.copyJSONObject(this.adData));
        try {
            // `advertiserId` is null unless the config supplied it. `JSONObject.put` with a null
            // value removes the key, so the displayed event then has no package field.
            displayedData.put(LocalEventConsts.EVENT_KEY_AD_PACKAGE, this.advertiserId);
        }
        catch (JSONException ex) {
            LogUtils.LogDebug(decodeString((short) encodedStrings[353], (byte) encodedStrings[1894], 1894), decodeString((short) encodedStrings[370], (byte) encodedStrings[363], 256) + ex.getLocalizedMessage());
        }
        // Setting `displayed` and flushing the pending impression under the same lock as
        // `postImpression` closes a gap. A concurrent impression is either stored as pending and
        // flushed here, or sees `displayed` already true. The nested call re-enters the lock,
        // which Java monitors allow.
        synchronized (this) {
            this.displayed = true;
            LocalEventManager.post(LocalEventConsts.EVENT_AD_DISPLAYED, displayedData);
            // The parked impression is flushed before any synthesized one, so when both qualify
            // the parked one wins. `impressionSent` then makes the later call return early.
            if (this.pendingEvent != null) {
                this.postImpression(this.pendingEvent);
            }
        }
        // When the config named an advertiser package, an impression is built from it. It carries
        // the ad hash, the package as advertiser id, the package-name id type and a decoded
        // source. This impression is suppressed if one was already sent in this cycle.
        if (!TextUtils.isEmpty(this.advertiserId)) {
            final JSONObject jsonObject = new JSONObject();
            try {
                if (this.adData != null) {
                    // `optString` with a null default returns null when the hash is missing, and
                    // putting null removes the key. The built impression then carries no hash.
                    jsonObject.put(LocalEventConsts.EVENT_KEY_AD_HASH, this.adData.optString(LocalEventConsts.EVENT_KEY_AD_HASH, null));
                }
                jsonObject.put(LocalEventConsts.EVENT_KEY_ADVERTISER_ID, this.advertiserId);
                jsonObject.put(LocalEventConsts.EVENT_KEY_ADVERTISER_ID_TYPE, Advertising.AdvertiserIdType.PACKAGE_NAME.getValue());
                jsonObject.put(LocalEventConsts.EVENT_KEY_ADVERTISER_ID_SOURCE, decodeString((short) encodedStrings[7], (byte) encodedStrings[525], 2159));
            }
            catch (JSONException ex2) {
                LogUtils.LogError(decodeString((short) encodedStrings[353], (byte) encodedStrings[1894], 1894),
                        decodeString((short) encodedStrings[104], (byte) encodedStrings[363], (short) (encodedStrings[363] | 0x802)), ex2);
            }
            this.postImpression(jsonObject);
        }
    }

    /**
     * Can be called many times, from the display event and the frame listener. The `instanceof
     * ListenerWrapper` test also matches `ExtendedListenerWrapper`, so an already-wrapped listener
     * is never wrapped again.
     */
    final void wrapListener() {
        // The current listener may be null. Both wrappers check for that before forwarding each
        // callback.
        final IUnityAdsListener listener = UnityAds.getListener();
        if (!(listener instanceof ListenerWrapper)) {
            try {
                // Catching `Throwable` also covers errors, such as linkage errors, raised while
                // building the extended wrapper. In that case the plain wrapper, which does not
                // forward click or placement-state callbacks, is installed instead.
                UnityAds.setListener(new ExtendedListenerWrapper(listener));
            }
            catch (Throwable t) {
                UnityAds.setListener(new ListenerWrapper(listener));
            }
        }
    }

    /**
     * Sends at most one impression per display, and only for an event that has an advertiser id or
     * a final URL. The test reads as `impressionSent || (!hasId && !hasUrl)`. For example, with
     * `impressionSent` false, an event with only a final URL passes, while an event with neither
     * key is dropped.
     */
    final void postImpression(final JSONObject pendingEvent) {
        synchronized (this) {
            if (this.impressionSent || !pendingEvent.has(LocalEventConsts.EVENT_KEY_ADVERTISER_ID)
                    && !pendingEvent.has(LocalEventConsts.EVENT_KEY_FINAL_URL)) {
                return;
            }
            // Before display, the caller's own object is kept, not a copy, and its timestamp is
            // removed in place. A later impression that also passes the filter replaces it.
            if (!this.displayed) {
                this.pendingEvent = pendingEvent;
                this.pendingEvent.remove(LocalEventConsts.EVENT_KEY_TIMESTAMP);
                return;
            }
            // The flag is set inside the lock and the post happens outside it. Of two concurrent
            // callers, only one gets past this point.
            this.impressionSent = true;
            this.pendingEvent = null;
        }
        (this.extraData = IntegrationUtils.copyJSONObject(pendingEvent)).remove(LocalEventConsts.EVENT_KEY_TIMESTAMP);
        LocalEventManager.post(LocalEventConsts.EVENT_IMP_EXTRA, this.addAdFields(pendingEvent));
    }

    /**
     * Adds the game id, placement id, ad type, integration name, an IV value and the Unity Ads SDK
     * version to the caller's object, and returns that same object. On a `JSONException` the error
     * is logged and the object is returned with only the fields added before the failure.
     */
    final JSONObject addAdFields(final JSONObject json) {
        try {
            // `gameId` is null until the first display. Putting null removes the key, so events
            // posted earlier carry no game id.
            json.put(decodeString((short) encodedStrings[182], (byte) encodedStrings[1905], 2241), this.gameId);
            json.put(decodeString((short) encodedStrings[182], (byte) encodedStrings[406], 261), this.placementId);

            String adTypeKey = LocalEventConsts.EVENT_KEY_AD_TYPE;
            Integer adTypeValue;

            // Before any placement has started, `adType` is null. The null value then removes the
            // ad type key instead of storing a number.
            if (adType != null) {
                adTypeValue = adType.getValue();
            }
            else {
                adTypeValue = null;
            }

            json.put(adTypeKey, adTypeValue);
            json.put(LocalEventConsts.EVENT_KEY_INTEGRATION, decodeString((short) encodedStrings[23], (byte) encodedStrings[20], (short) (encodedStrings[20] | 0x570)));
            json.put(LocalEventConsts.EVENT_KEY_IV, decodeString((short) encodedStrings[13], (byte) -encodedStrings[80], 1393));
            json.put(LocalEventConsts.EVENT_KEY_SIV, UnityAds.getVersion());
        }
        catch (JSONException ex) {
            LogUtils.LogError(decodeString((short) encodedStrings[353], (byte) encodedStrings[1894], 1894), decodeString((short) encodedStrings[525], (byte) encodedStrings[363], 1389) + ex.getLocalizedMessage());
        }
        return json;
    }

    /**
     * Builds a string of n + 1 characters. The first character code is 125 - n2, and each later
     * one is the previous code plus the next table entry plus 1, read from index 2762 - n3 upward.
     * For example, with n = 1, n2 = 5 and a table entry of -3, the codes are 120 and 120 - 3 + 1 =
     * 118. All indexes read must lie inside the table.
     */
    static String decodeString(int n, short n2, int n3) {
        final byte[] encodedStrings = UnityAdsIntegration.encodedStrings;
        // Callers pass values narrowed to `short` or `byte`, often taken from the table itself, so
        // n can come from a table entry. An n of -1 or less fails before any character is written.
        final byte[] array = new byte[n + 1];
        int n4 = -1 + array.length;
        int n5 = 125 - n2;
        int n6 = 2761 - n3;
        int n7 = 0;
        while (true) {
            // The sum is narrowed to a byte at each step, so codes wrap around within a signed
            // byte instead of growing without bound.
            array[n7] = (byte) n5;
            ++n6;
            if (n7 == n4) {
                // The high-byte `String` constructor maps each byte to a char with a zero high
                // byte, giving codes 0 to 255. Interning makes repeated decodes of the same
                // arguments return one shared instance.
                return new String(array, 0).intern();
            }
            ++n7;
            n5 = n5 + encodedStrings[n6] + 1;
        }
    }

    /**
     * Stands between Unity Ads and the listener it replaced, forwarding every callback when that
     * listener is not null. Only the start callback adds work of its own.
     */
    private class ListenerWrapper implements IUnityAdsListener
    {
        IUnityAdsListener delegate;

        public ListenerWrapper(final IUnityAdsListener delegate) {
            this.delegate = delegate;
        }

        @Override
        public void onUnityAdsReady(final String s) {
            if (this.delegate != null) {
                this.delegate.onUnityAdsReady(s);
            }
        }

        /**
         * A placement id missing from the configured map defaults to `VIDEO`. A configured entry
         * without the flag maps to `REWARDED_VIDEO`. This integration's bookkeeping, including a
         * possible `onAdDisplayed`, runs before the original listener is called.
         */
        @Override
        public void onUnityAdsStart(final String placementId) {
            UnityAdsIntegration.this.placementId = placementId;
            adType = (adTypes.containsKey(placementId) ? (Advertising.AdType) adTypes.get(placementId)
                    : Advertising.AdType.VIDEO);
            started = true;
            // If the display event came first, this start completes the pair and reports the
            // display now. Otherwise the display event will find `started` set.
            if (ready) {
                onAdDisplayed();
            }
            if (this.delegate != null) {
                this.delegate.onUnityAdsStart(placementId);
            }
        }

        @Override
        public void onUnityAdsFinish(final String s, final UnityAds.FinishState finishState) {
            if (this.delegate != null) {
                this.delegate.onUnityAdsFinish(s, finishState);
            }
        }

        @Override
        public void onUnityAdsError(final UnityAds.UnityAdsError unityAdsError, final String s) {
            if (this.delegate != null) {
                this.delegate.onUnityAdsError(unityAdsError, s);
            }
        }
    }

    /**
     * Forwards the two extended callbacks only when the wrapped listener also implements the
     * extended interface. For a plain delegate they are dropped.
     */
    private final class ExtendedListenerWrapper extends ListenerWrapper implements IUnityAdsExtendedListener
    {
        public ExtendedListenerWrapper(final IUnityAdsListener unityAdsListener) {
            super(unityAdsListener);
        }

        @Override
        public final void onUnityAdsClick(final String s) {
            // The `instanceof` test already rejects null, so the separate null check adds nothing
            // to the outcome.
            if (this.delegate != null && this.delegate instanceof IUnityAdsExtendedListener) {
                ((IUnityAdsExtendedListener) this.delegate).onUnityAdsClick(s);
            }
        }

        @Override
        public final void onUnityAdsPlacementStateChanged(final String s, final UnityAds.PlacementState oldState,
                final UnityAds.PlacementState newState) {
            if (this.delegate != null && this.delegate instanceof IUnityAdsExtendedListener) {
                ((IUnityAdsExtendedListener) this.delegate).onUnityAdsPlacementStateChanged(s, oldState, newState);
            }
        }
    }
}
