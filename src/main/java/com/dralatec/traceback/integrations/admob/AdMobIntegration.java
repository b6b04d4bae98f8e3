/*
 * Turns clicks on Google Mobile Ads into local events. A lazily created singleton holds a session
 * id, a set of ad hashes already reported, and extra data keyed by ad hash, and it starts a
 * background looper thread. AdListenerWrapper forwards each listener callback. When the user
 * leaves the app, it checks 250 ms later whether the ad's hash was already reported. If not, it
 * reads ad details out of the WebView's object graph by reflection (getAdInfoFromView, then
 * parseAdInfoFromObject) and passes them to handleClick. handleClick sorts the click URL by prefix
 * and posts one of three events with data from buildClickData. Every literal text the class
 * compares against is produced at run time by decodeString from encodedTable.
 */
package com.dralatec.traceback.integrations.admob;

import android.net.UrlQuerySanitizer;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.google.android.gms.ads.AdListener;
import com.dralatec.traceback.Advertising;
import com.dralatec.traceback.IntegrationUtils;
import com.dralatec.traceback.LocalEventConsts;
import com.dralatec.traceback.LocalEventManager;
import com.dralatec.traceback.LogUtils;
import com.dralatec.traceback.SafeRunnable;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.net.URLDecoder;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Owns the per-process click state of one singleton. Instance methods read and write its session
 * id, reported-hash set and pending-ad map. The static helpers only build or parse JSON objects
 * and never touch that state.
 */
class AdMobIntegration {
    /**
     * Set by ensureInstance and never cleared in this class. getLooperThread dereferences it, so
     * ensureInstance has to run before anything reaches the looper thread.
     */
    static private AdMobIntegration instance = null;

    // Lookup table for the encoded strings of this class
    private static final byte[] encodedTable = {5, 64, -7, 126, 8, -25, 27, -67, 0, 3, -11, 12, 0, 17, 4, 10, 7, -43, 3, -2, 2, 2,
            10, -8, -5, 77, -75, 19, 22, -19, -18, 18, -4, 4, -13, 25, 44, -44, 48, -68, -1, 20, -16, 0, 3, 10, -4, 8,
            64, -13, 14, 1, 55, -58, 3, 53, 0, 5, -54, -14, 1, 68, -66, -4, 20, 54, -46, -7, 58, -3, -44, -7, 58, 3, -4,
            5, -2, -16, 4, 7, -46, 14, 5, -18, 12, -12, 18, 70, -40, 6, 4, 71, -7, -75, -4, 10, 12, -9, 10, 63, -63, 8,
            -12, 11, -7, 8, 35, -40, 4, 7, -7, 67, 10, 0, -27, 1, 30, -6, -77, 8, 11, 0, 0, -2, -4, 10, 2, 62, -1, 10,
            -90, -44, 1, 4, -2, 83, -70, 3, -14, 1, 12, -4, 8, 72, -72, -3, -2, 44, -50, 5, 3, 18, 66, -69, -11, 4, 3,
            78, -66, 3, -11, -2, 16, -7, 3, -6, 38, -36, 9, -8, -25, 27, -6, -66, -8, 71, -64, 0, -4, 12, 4, -18, 83, 8,
            -92, 85, -17, -34, 30, -42, 4, -5, 6, 81, -40, 6, -108, 22, -16, 83, -83, 19, 19, -27, 12, -23, 40, -18, -1,
            3, -18, 89, -28, 30, -14, -56, -11, 1, 5, -2, 53, 6, -32, 45, -45, 3, 45, -45, -18, 5, 12, -23, 31, 46, -46,
            -9, -7, 1, 9, -4, 8, 11, 46, -46, -5, -11, 3, 19, 45, -45, -21, 0, 6, -2, 14, 11, 45, -45, -3, -14, 1, -2,
            25, 45, -45, -6, 0, -14, 20, -7, -2, -6, 25, 29, -29, -11, 6, 40, -29, -2, 3, 59, -4, -53, 51, -3, -55, 45,
            1, 1, 1, -85, 22, -16, 83, -76, 9, -13, 1, 19, -5, 3, 70, -28, 30, -68, 56, -53, 4, -18, 20, 39, 1, 1, 1, 1,
            1, 1, 1, -83, 3, -6, 90, -90, -20, -12, 11, -4, -4, 8, 72, -47, -16, -5, 3, 94, -66, 3, -18, 18, -4, 73, -7,
            -60, 61, 10, -90, -1, 22, -16, 83, -83, 19, 32, -40, 4, 7, -7, 23, -28, 7, 77, -28, 30, -58, 53, -64, -11,
            1, 5, 55, 12, 1, -71, 1, 1, 74, -56, -7, 1, 9, -4, 8, 5, -2, -14, 15, -12, -3, 14, 7, -1, -13, 70, -52, -11,
            3, 63, -64, 16, -5, 3, 5, -2, 54, -49, -1, -8, 2, 69, -4, 13, -6, -64, -11, 1, 5, -2, 58, 12, 1, -71, 1, 1,
            74, -56, -7, 1, 9, -4, 8, 5, -2, -14, 15, -12, -3, 14, 7, -1, -13, 70, -52, -11, 3, 63, -64, 16, -5, 3, 5,
            -2, 54, -49, -1, -8, 2, 69, -53, 35, 1, 1, -115, 94, -66, 3, -18, 18, -4, 73, -7, -60, 61, 10, -90, -1, -52,
            -16, 12, 58, -61, 8, -8, 8, -12, 13, 64, 1, -2, 1, -115, 67, 1, 1, -106, 19, 26, -35, -2, 45, -28, -18, 20,
            66, -28, 30, -90, -5, -5, 13, 46, 12, 1, -61, -1, 14, -6, -2, 8, 5, -2, -14, 70, -56, -7, 1, 9, -4, 8, 56,
            -52, -11, 3, 63, 1, -115, 1, 1, -115, 8, -25, 27, -83, 19, 22, -19, -18, 18, -4, 4, -13, 25, 44, -44, 5, -1,
            3, -3, 1, 1, 1, -85, 22, -16, 83, -64, -2, 24, -33, 14, 27, -24, -12, 11, -7, 8, 35, -40, 4, 7, -7, 76, -28,
            30, -71, 8, -12, 11, -7, 8, 35, -40, 4, 7, -7, 49, -2, 24, -33, 14, 32, -40, 4, 7, -7, 23, 4, 7, 29, -108,
            22, -16, 83, -83, 19, 34, -46, 1, 40, -26, 19, -18, -1, 3, -18, 89, -28, 30, -14, -43, 0, 59, -4, -53, -3,
            -14, 1, 40, -26, 10, 0, 59, -4, -53, 3, -2, 3, 59, -4, -53, 51, -47, 0, 59, -4, -53, 3, -2, 3, 59, -4, -53,
            51, -47, 0, 59, -4, -53, 47, -55, 45, 3, -6, 0, -2, 14, 7, -20, 13, 0, -9, 21, -4, 0, -13, 0, 12, -4, 14,
            -18, 12, -5, 2, 65, -52, -11, 3, -5, -5, 13, 46, 12, 1, -61, -1, 14, -6, -2, 8, 5, -2, -14, 70, -56, -7, 1,
            9, -4, 8, 56, -52, -11, 3, 63, -51, -8, 4, 7, -7, 3, -6, 90, -90, 5, 1, 3, 2, 12, 34, -32, -34, 24, -33, 14,
            34, -34, 25, -28, -9, 0, 16, -8, 10, -12, -2, 24, -33, 14, 1, 1, 1, -115, 67, -49, 3, 0, 6, 3, 9, -12, 83,
            -40, 6, -44, 1, 4, -2, 83, -64, -2, 1, -4, -4, 8, 72, -79, 16, -1, -7, 11, -5, 3, 70, -77, 14, -11, 9, 70,
            -83, 6, 80, -73, -8, 5, 2, 53, 27, 8, -25, 27, -83, 19, 22, -19, -18, 18, -4, 4, -13, 25, 44, -44, 48, -68,
            4, 5, 4, -10, 77, -75, 19, 22, -19, -18, 18, -4, 4, -13, 25, 44, -44, 3, 44, -44, 53, -49, 41, -41, 50, 55,
            -6, -44, -7, 58, -3, 2, 5, 2, -5, -5, 13, 46, 12, 1, -61, -1, 14, -6, -2, 8, 5, -2, -14, 70, -56, -7, 1, 9,
            -4, 8, 56, -52, -11, 3, 63, -63, 0, 12, -8, 48, -33, 37, -35, -14, 1, 75, -78, 57, -42, -11, 1, 5, -2, 58,
            12, 1, -71, 1, 1, 74, -56, -7, 1, 9, -4, 8, 56, -52, -11, 3, 63, -49, -2, -14, 69, -64, -1, 14, 0, 2, -12,
            14, -8, 12, -1, -13, 69, -56, -11, 8, 2, 62, -61, -1, 14, -6, -2, 8, 57, -51, 0, -12, -5, 2, 71, -57, -11,
            8, 2, -25, 27, -6, -64, -11, 1, 5, -2, 58, 12, 1, -71, 1, 1, 74, -56, -7, 1, 9, -4, 8, 56, -52, -11, 3, 63,
            -49, -2, -14, 69, -64, -1, 14, 0, 2, -12, 14, -8, 12, -1, -13, 69, 9, -4, 1, 1, 1, -92, 94, -66, 3, -18, 18,
            -4, 65, -60, -12, 1, 74, 10, -90, -1, 1, 1, -115, 67, -8, -2, 83, -7, -77, 22, -16, 83, -72, 74, -28, 30,
            -15, -10, 28, -72, 74, -27, 29, -72, 4, -11, 18, -11, 9, -13, 70, -61, 8, -8, 8, -12, 13, 46, 28, -72, 63,
            1, 3, 10, -90, -40, 4, 7, -7, 76, -52, 4, 7, -115, 67, 28, 15, -4, 11, -10, -7, 74, -50, -2, 1, 32, -48, 18,
            -8, -5, 41, -28, -9, 0, 16, -8, 10, -12, 75, 2, -69, 9, -13, 1, 19, -5, 3, 63, -4, 13, -83, 19, -10, 2, 68,
            -17, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, -83, 19, 32, -40, 4, 7, -7, 68, -82, 92, 49, 5, -17, -43, -11, 8, 2,
            47, 17, 5, 22, -16, 83, -83, 19, -10, 2, 77, -28, 30, -69, -14, 8, 12, -16, 12, -5, 2, 71, -60, 61, 10, -90,
            92, 8, -25, 27, -108, 22, -16, 83, -83, 19, 34, -34, 16, -28, 7, 27, -18, -1, 3, -18, 89, -28, 30, -14, -49,
            -2, -16, 4, 7, 48, -29, -2, 3, 59, -4, -53, 51, -3, -55, 45, 1, 1, 1, -115, 49, 5, -22, -34, 30, -42, 4, -5,
            6, 22, 49, -49, 27, -46, 14, 5, -18, 12, -12, 18, 11, 49, -49, 21, 6, 23, 5, -25, 27, -64, -16, 12, 58, -68,
            -1, 20, -16, 0, 3, 10, -4, 8, 64, -7, 5, 13, -44, -19, -18, 13, 59, -62, 5, -4, 71, 1, 1, 1, 1, 1, 1, 1, 1,
            1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 13, -14, -2, 70, 2, 15, 15, 1, -58, 0, 4, -18, 15, 14,
            27, -64, -2, 24, -33, 14, 25, -40, 43, -36, -5, 16, -12, 13, 6, -1, -1, 56, -21, 0, 4, -18, 15, 40, -5, -5,
            13, 46, 12, 1, -61, -1, 14, -6, -2, 8, 5, -2, -14, 70, -56, -7, 1, 9, -4, 8, 56, -52, -11, 3, 63, -63, 0,
            12, -8, -1, -9, -11, 1, 5, -2, 58, 12, 1, -71, 1, 1, 74, -56, -7, 1, 9, -4, 8, 56, -52, -11, 3, 63, -49, -2,
            -14, 69, -64, -1, 14, 0, 2, -12, 14, -8, 12, -1, -13, 69, -71, 16, -16, 6, 13, 0, -9, 19, -2, 1, 1, 1, 1, 1,
            1, 1, -92, 94, -66, 3, -18, 18, -4, 65, -60, 61, 10, -90, -1, 1, 1, 1, -29, 1, -106, 19, 22, -19, -18, 18,
            -4, 4, -13, 84, -28, 30, -67, -10, 13, -17, 9, 9, -8, -5, 71, -56, 3, -14, 48, -38, 8, -7, 9, -8, -5, 2, 50,
            -54, 38, -12, -5, 26, -18, -11, 9, 62, 2, -64, -11, 8, 2, 70, -1, -49, 44, -44, 48, -58, -4, 1, 10, -12, 43,
            -11, 8, 2, 31, -62, 13, -18, 18, -4, 65, -75, 19, 19, -27, 12, -23, 40, -18, -1, 3, -18, 80, -17, -115, 1,
            1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, -83, 19, 32, -40, 4, 7, -7, 68, -82, 92, 1, -115, 82, 13, 1, 1, 1,
            1, 1, 1, 1, 1, 1, 1, 1, -92, -2, 24, -33, 14, 23, -20, -12, 11, -4, -4, 8, 24, -16, -5, 3, 54, -25, 27, -6,
            -66, -8, 71, -58, 6, -8, 2, 69, 8, -92, 85, -17, -11, 1, 5, -2, 58, 12, 1, -67, -1, 6, 1, 2, -2, -1, 71,
            -56, -7, 1, 9, -4, 8, 56, -52, -11, 3, 63, -49, -2, -14, 15, -8, -4, 15, 55, -34, 24, -33, 14, 55, -56, -4,
            -6, 13, 53, 5, -4, 5, -14, -12, 0, 11, -5, 2, 38, -36, 9, -8, 32, -16, -16, 16, -1, -6, 3, 53, 2, 15, 26,
            -10, -11, 3, 64, -56, -7, 1, 9, -4, 8, 56, 1, 1, 1, 1, -29, -11, 1, 5, 55, 12, 1, -67, -1, 6, 1, 2, -2, -1,
            71, -56, -7, 1, 9, -4, 8, 56, -52, -11, 3, 63, -49, -2, -14, 15, -8, -4, 15, 55, 1, 1, 1, -83, 3, -6, 90,
            -90, 1, 1, 1, -106, 19, 26, -35, -2, 45, -28, -18, 20, 66, -28, 30, -90, -11, 1, 5, 55, 12, 1, -71, 1, 1,
            74, -56, -7, 1, 9, -4, 8, 56, -52, -11, 3, 63, -49, -2, -14, 69, -64, -1, 14, 0, 2, -12, 14, -8, 12, -1,
            -13, 69, 67, 1, -95, 4, 71, -7, -75, 19, 22, -19, -18, 18, -4, 4, -13, 75, 10, -90, -115, 94, -68, -6, -6,
            15, 70, -90, -34, 30, -42, 4, -5, 6, 81, -34, -46, 14, 5, -18, 12, -12, 18, 70, -40, 6, -25, 27, -6, -66,
            -8, 71, -70, 19, -10, 2, 70, 8, -92, 85, -17, 1, 1, 1, 1, 1, 1, 1, -72, 4, -11, 18, -11, 9, -13, 25, -13,
            13, 48, -52, -11, 2, -5, 16, -8, -5, 30, -17, -4, 11, -10, -7, 74, -50, -2, 1, 32, -48, 18, -8, -5, 41, -28,
            -9, 0, 16, -8, 10, -12, 75, 2, -69, 9, -13, 1, 19, -5, 3, 63, -4, 13, -83, 19, -10, 2, 68, -17, 1, 1, 1, 1,
            1, 1, 1, 1, 1, 1, 24, -22, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, -106, 19, 22, -19, -18, 18, -4, 4, -13,
            84, -28, 30, -67, -10, 13, -17, 9, 9, -8, -5, 71, -56, 3, -14, 48, -38, 8, -7, 9, -8, -5, 2, 50, -54, 38,
            -12, -5, 26, -18, -11, 9, 62, 2, -64, -11, 8, 2, 70, -1, -49, 44, -44, 48, -58, -4, 1, 10, -12, 43, -11, 8,
            2, 31, -62, 13, -18, 18, -4, 65, -75, 19, 34, -46, 1, 40, -26, 19, -18, -1, 3, -18, 80, -17, 1, 1, -29, 1,
            1, -87, -2, 24, -33, 14, 25, -40, 43, -36, -5, 16, -12, 13, 6, -1, -1, 56, -63, 0, -4, 12, 4, -18, 82, -56,
            -16, 12, 63, -17, 1, -106, 19, 26, -35, -2, 45, -28, -18, 20, 66, -28, 30, -90, -108, 22, -16, 83, -83, 19,
            22, -19, -18, 18, -4, 4, -13, 84, -28, 30, -67, -10, 13, -17, 9, 9, -8, -5, 71, -56, 3, -14, 48, -38, 8, -7,
            9, -8, -5, 2, 50, -54, 38, -12, -5, 26, -18, -11, 9, 62, 2, -64, -11, 8, 2, 70, -1, -49, 44, -44, 48, -58,
            -4, 1, 10, -12, 43, -11, 8, 2, 31, -62, 13, -18, 18, -4, 65, -75, 19, 22, -19, -16, 8, 7, -14, 35, -18, -1,
            3, -18, 80, -17, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, -72, 4, 71, -7, -69, 14, -11, 9, 70, -28, 1, 1, 30, -6,
            -57, -18, 1, 3, 10, 8, -18, 2, 12, -5, 2, 44, -40, 4, 7, -7, 69, 8, -91, 1, 93, -77, 14, -11, 9, 70, -28, 1,
            1, 30, -6, -79, 16, -16, 38, -19, 0, -9, 51, -34, 34, -40, 4, 7, -7, 69, -1, 10, -90, -95, 4, 71, -7, 8,
            -82, 19, 22, -19, -18, 18, -4, 4, -13, 75, 10, -90, -2, -8, -1, 14, -44, 1, 4, -2, 83, -66, -14, 14, 5, -18,
            12, -4, 8, 72, -68, -16, 18, -8, -5, 85, -73, -8, 5, 2, 53, 27, 22, -16, 83, -83, 19, 34, -42, 1, 42, -40,
            2, -7, 84, -28, 30, -83, 3, -2, 17, 43, 1, -115, 94, -68, -6, -6, 15, 70, -90, -2, 24, -33, 14, 32, -40, 4,
            7, -7, 23, 4, 7, 1, 1, 1, 1, 1, 1, 1, -64, -2, 24, -33, 14, 27, -24, -12, 11, -7, 8, 35, -40, 4, 7, -7, 62,
            -50, -14, 1, 5, -12, 82, -75, 13, 0, -9, 72, 13, -64, -16, 12, -13, 9, 9, -8, -5, 2, 75, -17, 22, -16, 83,
            -64, -2, 24, -33, 14, 25, -40, 43, -36, -5, 16, -12, 13, 6, -1, -1, 70, -28, 30, -86, 15, -4, 11, -10, -7,
            74, -56, -7, 1, 9, -4, 8, 37, -34, -14, 42, -40, 43, -36, -5, 16, -12, 13, 6, -1, -1, 43, 28, -72, 4, 71,
            -7, -75, -4, 10, 12, -9, 10, 71, -64, -2, 24, -33, 14, 25, -40, 43, -36, -5, 16, -12, 13, 6, -1, -1, 70, 0,
            -27, 1, 30, -6, -77, 8, 11, 0, 0, -2, -4, 10, 2, 62, -1, 10, -90, 92, 24, -109, 15, -4, 11, -10, -7, 74,
            -56, -7, 1, 9, -4, 8, 37, -34, -14, 42, -40, 43, -36, -5, 16, -12, 13, 6, -1, -1, 70, -28, 30, -90, 92, 24,
            1, -93, 3, -14, 50, -40, 4, 7, -7, 25, -21, 3, -6, 14, -10, -6, 58, 27, -69, -14, 8, 12, -16, 12, -5, 2, 71,
            -56, -16, 12, 63, 10, -90, 92, -64, -2, 24, -33, 14, 25, -40, 43, -36, -5, 16, -12, 13, 6, -1, -1, 56, -56,
            3, -14, 50, -40, 4, 7, -7, 25, -21, 3, -6, 14, -10, -6, 76, -56, -16, 12, 63, -17, 28, -92, 82, 13, 24, 1,
            -100, 0, -4, 12, 4, -18, 64, 27, -69, -14, 8, 12, -16, 12, -5, 2, 71, -56, -16, 12, 63, 10, -90, 92, 24, 1,
            1, -106, 3, -6, 90, -90, 115, 1, 1, 1, -95, 4, 71, -7, -56, -16, 12, 58, -58, -4, 11, 0, -18, 42, -22, 63,
            2, -63, -5, -5, 13, 46, 12, 1, -61, -1, 14, -6, -2, 8, 5, -2, -14, 70, -56, -7, 1, 9, -4, 8, 56, -52, -11,
            3, 63, -63, 0, 12, -8, 72, -1, 10, -28, 1, 30, -15, 8, 10, -90, 92, 24, 1, 1, 1, 1, -106, 19, 32, -40, 4, 7,
            -7, 68, -82, 92, -2, -19, -2, 16, -24, 6, -10, -44, 1, 4, -2, 83, -66, -14, 14, 5, -18, 12, -4, 8, 72, -67,
            4, -18, 20, 66, -83, 6, 80, -68, -18, 9, 16, -12, 11, -95, 4, 71, -7, -75, 19, 22, -19, -18, 18, -4, 4, -13,
            75, 10, -90, -11, 1, 5, -2, 58, 12, 1, -71, 1, 1, 74, -56, -7, 1, 9, -4, 8, 56, -52, -11, 3, 63, -49, -2,
            -14, 69, -64, -1, 14, 0, 2, -12, 14, -8, 12, -1, -13, 69, 1, 1, 1, -92, -44, 1, 4, -2, 83, -67, 0, 3, -11,
            12, -4, -4, 8, 72, -66, 3, -11, -2, 16, -7, 3, -6, 79, -72, -4, 9, -8, 54, 27, 22, -16, 83, -83, 19, 26,
            -36, 9, -8, 27, -28, 7, 77, -28, 30, -6, -64, -11, 1, 5, -2, 58, 12, 1, -71, 1, 1, 74, -56, -7, 1, 9, -4, 8,
            56, -52, -11, 3, 63, -49, -2, -14, 69, -64, -1, 14, 0, 2, -12, 14, -8, 12, -1, -13, 69, 9, -19, -11, 1, 5,
            55, 12, 1, -71, 1, 1, 74, -56, -7, 1, 9, -4, 8, 56, -52, -11, 3, 63, -49, -2, -14, 69, -64, -1, 14, 0, 2,
            -12, 14, -8, 12, -1, -13, 69, -71, 16, -16, 6, 13, 0, -9, 19, -2, -108, 22, -16, 83, -83, 19, 22, -19, -16,
            8, 7, -14, 35, -18, -1, 3, -18, 89, -28, 30, -14, -61, 13, -16, 8, 7, -14, 59, -32, 45, -45, 3, 45, -45, -6,
            0, -14, 20, -7, -2, -6, 25, 29, -29, -11, 6, 40, -29, -2, 3, 59, -4, -53, 51, -3, -55, 45, -5, -5, 13, 46,
            12, 1, -61, -1, 14, -6, -2, 8, 5, -2, -14, 70, -56, -7, 1, 9, -4, 8, 56, -52, -11, 3, 63, -63, 0, 12, -8,
            48, -33, 37, -35, -14, 1, 75, -78, 57, -42, -11, 1, 5, 55, 12, 1, -71, 1, 1, 74, -56, -7, 1, 9, -4, 8, 56,
            -52, -11, 3, 63, -49, -2, -14, 69, -64, -1, 14, 0, 2, -12, 14, -8, 12, -1, -13, 69, -56, -11, 8, 2, 62, -61,
            -1, 14, -6, -2, 8, 57, -51, 0, -12, -5, 2, 71, -57, -11, 8, 2, 1, 1, 1, -71, 8, -12, 11, -7, 8, 35, -40, 4,
            7, -7, 76, -28, 30, -69, -14, 8, 12, -16, 12, -5, 2, 71, -69, 14, -11, 9, 61, 10, -90, 1, 1, 1, 1, 1, 1, 1,
            -92, 22, -16, 83, -72, 4, -11, 18, -11, 9, -13, 84, -28, 30, -67, -10, 13, -17, 9, 9, -8, -5, 71, -56, 3,
            -14, 48, -38, 8, -7, 9, -8, -5, 2, 50, -54, 38, -12, -5, 26, -18, -11, 9, 62, 2, -65, 36, -43, 18, -11, 9,
            63, -1, -17, 1, 1, -106, 19, 22, -19, -18, 18, -4, 4, -13, 84, -28, 30, -67, -10, 13, -17, 9, 9, -8, -5, 71,
            -56, 3, -14, 48, -38, 8, -7, 9, -8, -5, 2, 50, -54, 38, -12, -5, 26, -18, -11, 9, 62, 2, -64, -11, 8, 2, 70,
            -1, -49, 44, -44, 48, -58, -4, 1, 10, -12, 43, -11, 8, 2, 31, -62, 13, -18, 18, -4, 65, -75, 19, 34, -34,
            16, -28, 7, 27, -18, -1, 3, -18, 80, -17, 1, 1, -95, 4, 71, -7, -75, 19, 22, -19, -18, 18, -4, 4, -13, 75,
            10, -90, 1, 1, 1, 1, 1, 1, 1, -72, 4, 71, -7, -33, -8, 5, 2, 33, -65, 16, -16, 0, 15, 62, -68, 9, -13, 1,
            19, -5, 3, 56, -68, -1, 20, -16, 0, 3, 75, -68, 9, -13, 1, 19, -5, 3, 56, -58, -4, 11, 0, -18, 42, -22, 63,
            2, -83, 85, -1, 1, 1, -4, -53, 4, -18, 20, 52, -62, 9, -14, 13, -6, 12, 23, -18, -11, 9, 70, -28, 1, 1, 30,
            -6, -25, -2, -26, 29, -8, 4, 7, -7, 7, 2, 30, -1, 10, -90, 3, 53, -63, 12, 54, -51, -14, 1, 68, -66, -4, 20,
            -3, 13, -4, 8, -20, 22};

    /**
     * Not final, and read by the static block and by extractAdPackageInfo. Java runs static
     * initializers in textual order, so this declaration, like encodedTable, must stay above the
     * static block and above keptPrefixes. If it moved below, the static block would read 0 and
     * decode different strings. Derived values used below: 232 >>> 1 = 116, 232 & 0x170 = 96, 232
     * | 0x700 = 2024, 232 | 0x800 = 2280.
     */
    private static int decodeKey = 232;

    /**
     * Six prefixes are decoded at class load; this initializer reads encodedTable and decodeKey,
     * so both must be declared above it. Arrays.asList returns a fixed-size list, so entries can
     * only be changed here, not added or removed at run time. Only hasKeptPrefix reads it.
     */
    private final static List<String> keptPrefixes = Arrays.asList(decodeString((short)310, (byte)encodedTable[111], (short)3033), decodeString((short)311, (byte)encodedTable[68], (short)2594), decodeString((short)312, (byte)encodedTable[306], (short)3170),
            decodeString((short)311, (byte)encodedTable[68], (short)3277), decodeString((short)303, (byte)encodedTable[306], (short)1560), decodeString((short)313, (byte)encodedTable[68], (short)2291));

    /**
     * Blank final assigned exactly once in the static block below. It is one string that
     * interleaves decoded fragments with event-key constants, the literal 1024 and the
     * package-name advertiser-id type value.
     */
    static final String queryTemplate;

    /**
     * Created in ensureInstance together with rewardedVideoTracker, right after the looper thread
     * has been started.
     */
    private NativeAdIntegration nativeAdIntegration;
    private RewardedVideoTracker rewardedVideoTracker;
    /**
     * Created and started lazily by getLooperThread under the class monitor, so at most one thread
     * is started per instance.
     */
    private LooperThread looperThread;
    /**
     * Null until the first non-null value arrives from setSessionId or scanSessionId. Both leave
     * an existing value alone, so the first value found stays for the life of the instance.
     * buildAdPayload copies it into every payload it builds.
     */
    private String sessionId;
    /**
     * Ad hashes already reported as clicks. Every access in this class synchronizes on the set
     * itself. The delayed check in AdListenerWrapper holds that lock across its whole report, so
     * marking a hash and reporting it cannot interleave.
     */
    final HashSet clickedHashes = new HashSet<>();
    /**
     * Extra click data keyed by ad hash. The delayed check reads it while holding the
     * clickedHashes lock and passes the entry as extraData, or null when there is no entry for the
     * hash.
     */
    HashMap pendingAds = new HashMap<>();

    static {
        // The three locals are read from encodedTable once. They serve as hash seeds, and OR-ed
        // with constants as salts, for many decodeString calls below.
        byte baseByte = (byte) encodedTable[8];
        byte negatedByte = (byte) -encodedTable[2449];
        byte midByte = (byte) encodedTable[358];
        // Pieces are joined in the order written. Changing any length, seed or salt argument
        // changes that decoded fragment, and reordering the pieces changes the template.
        queryTemplate = decodeString((short) encodedTable[8], negatedByte, (short) (negatedByte | 0x382))
                + LocalEventConsts.EVENT_KEY_CLICK_URL
                + decodeString((short) 293, midByte, (short) 2115)
                + "1024"
                + decodeString((short) 308, (byte) encodedTable[106], (short) 2881)
                + decodeString((short) 296, midByte, (short) 1461)
                + LocalEventConsts.EVENT_KEY_CLICK_SOURCE
                + decodeString((short) 304, midByte, (short) 3187)
                + decodeString((short) 317, baseByte, (short) (baseByte | 0x862))
                + decodeString((short) 305, baseByte, (short) (baseByte | 0xb51))
                + decodeString((short) 290, baseByte, (short) (baseByte | 0x545))
                + decodeString((short) 317, baseByte, (short) (baseByte | 0x713))
                + decodeString((short) 290, baseByte, (short) (baseByte | 0x807))
                + decodeString((short) 318, baseByte, (short) (baseByte | 0x8eb))
                + decodeString((short) 320, (byte) (decodeKey >>> 1), (short) 1586)
                + decodeString((short) 209, negatedByte, (short) 3009)
                + decodeString((short) 264, negatedByte, (short) 564)
                + decodeString((short) 301, negatedByte, (short) 1095)
                + decodeString((short) 297, negatedByte, (short) 2209)
                + decodeString((short) 297, midByte, (short) (decodeKey | 0xb15))
                + decodeString((short) 313, midByte, (short) 1647)
                + decodeString((short) 226, midByte, (short) 107)
                + decodeString((short) 300, midByte, (short) 2240)
                + LocalEventConsts.EVENT_KEY_CLICK_SOURCE
                + decodeString((short) 306, midByte, (short) 1542)
                + decodeString((short) 313, midByte, (short) 271)
                + decodeString((short) 303, midByte, (short) 2354)
                + decodeString((short) 320, (byte) (decodeKey >>> 1), (short) 1586)
                + decodeString((short) 281, (short) 110, (short) (decodeKey | 0x800))
                + decodeString((short) 268, negatedByte, (short) 263)
                + decodeString((short) 280, (byte) encodedTable[2186], (short) 2332)
                + decodeString((short) 313, midByte, (short) 1647)
                + decodeString((short) (decodeKey | 0x17), midByte, (short) (midByte | 0x5e0))
                + decodeString((short) 303, midByte, (short) 2354)
                + decodeString((short) 321, (byte) (decodeKey >>> 1), (short) (decodeKey | 0x700))
                + decodeString((short) 280, (byte) (decodeKey & 0x170), (short) 3267)
                + decodeString((short) 283, midByte, (short) (decodeKey | 0xa07))
                + decodeString((short) 288, midByte, (short) 304)
                + decodeString((short) 309, midByte, (short) 3045)
                + decodeString((short) 247, midByte, (short) 1216)
                + decodeString((short) 296, midByte, (short) 1836)
                + LocalEventConsts.EVENT_KEY_CLICK_URL
                + decodeString((short) 277, midByte, (short) 2398)
                + decodeString((short) 296, midByte, (short) 2087)
                + LocalEventConsts.EVENT_KEY_CLICK_SOURCE
                + decodeString((short) 306, midByte, (short) 1779)
                + decodeString((short) 309, midByte, (short) 1807)
                + decodeString((short) 301, midByte, (short) 1944)
                + decodeString((short) 274, midByte, (short) 1054)
                + decodeString((short) 317, midByte, (short) 597)
                + decodeString((short) 321, (byte) (decodeKey >>> 1), (short) (decodeKey | 0x700))
                + decodeString((short) 317, (short) 107, (short) 2628)
                + decodeString((short) 264, baseByte, (short) (baseByte | 0x1cd))
                + decodeString((short) (decodeKey - 3), baseByte, (short) (baseByte | 0xc59))
                + decodeString((short) 259, baseByte, (short) (baseByte | 0xabc))
                + decodeString((short) 285, baseByte, (short) (baseByte | 0x886))
                + decodeString((short) (decodeKey + 1), baseByte, (short) (baseByte | 0x518))
                + decodeString((short) 304, baseByte, (short) (baseByte | 0x476))
                + decodeString((short) (decodeKey | 6), baseByte, (short) (baseByte | 0x780))
                + decodeString((short) 320, baseByte, (short) (baseByte | 0x72d))
                + decodeString((short) 305, baseByte, (short) (baseByte | 0x28b))
                + decodeString((short) 307, baseByte, (short) (baseByte | 0x526))
                + decodeString((short) 318, baseByte, (short) (baseByte | 0x548))
                + LocalEventConsts.EVENT_KEY_FINAL_URL
                + decodeString((short) 306, (byte) encodedTable[116], (short) 2818)
                + decodeString((short) 318, baseByte, (short) (baseByte | 0xb34))
                + decodeString((short) 313, baseByte, (short) (baseByte | 0x620))
                + decodeString((short) (decodeKey + 5), baseByte, (short) (baseByte | 0x59c))
                + decodeString((short) 304, baseByte, (short) (baseByte | 0x631))
                + decodeString((short) 306, baseByte, (short) (baseByte | 0xb31))
                + decodeString((short) 317, baseByte, (short) (baseByte | 0x784))
                + LocalEventConsts.EVENT_KEY_ADVERTISER_ID
                + decodeString((short) 279, (byte) encodedTable[116], (short) 2550)
                + decodeString((short) 317, baseByte, (short) (baseByte | 0x784))
                + LocalEventConsts.EVENT_KEY_ADVERTISER_ID_TYPE
                + decodeString((short) 318, (byte) encodedTable[116], (short) 2185)
                + Advertising.AdvertiserIdType.PACKAGE_NAME.getValue()
                + decodeString((short) 321, (byte) encodedTable[106], (short) 2818)
                + decodeString((short) 317, baseByte, (short) (baseByte | 0x920))
                + decodeString((short) 312, baseByte, (short) (baseByte | 0x433))
                + decodeString((short) (decodeKey + 4), baseByte, (short) (baseByte | 0xd2))
                + decodeString((short) 303, baseByte, (short) (baseByte | 0x7d))
                + decodeString((short) 305, baseByte, (short) (baseByte | 0x667))
                + decodeString((short) 316, baseByte, (short) (baseByte | 0x695))
                + LocalEventConsts.EVENT_KEY_DESTINATION_URL
                + decodeString((short) 273, (byte) encodedTable[116], (short) 3353)
                + decodeString((short) 316, baseByte, (short) (baseByte | 0xa27))
                + decodeString((short) 318, baseByte, (short) (baseByte | 0xb05))
                + decodeString((short) 319, baseByte, (short) (baseByte | 0xb07))
                + decodeString((short) 320, baseByte, (short) (baseByte | 0x72d))
                + decodeString((short) 308, (byte) (decodeKey >>> 1), (short) 3022);
    }

    /**
     * The instance is assigned before getLooperThread runs because getLooperThread reads
     * instance.looperThread; reversing those two lines would throw a NullPointerException. Once
     * instance is set, later calls return without doing anything.
     */
    public static void ensureInstance() {
        if (instance == null) {
            instance = new AdMobIntegration();
            AdMobIntegration.getLooperThread();

            instance.nativeAdIntegration = new NativeAdIntegration();
            instance.rewardedVideoTracker = new RewardedVideoTracker();
        }
    }

    /**
     * Synchronized on the class, which is the same monitor LooperThread uses to publish its
     * handler. start() runs before the method returns, so callers can go straight to getHandler,
     * which waits until the handler exists.
     */
    protected static synchronized LooperThread getLooperThread() {
        if (instance.looperThread == null) {
            instance.looperThread = new LooperThread();
            instance.looperThread.start();
        }
        return instance.looperThread;
    }

    /**
     * Returns a new object describing the advertiser, or null in three cases: the input is null,
     * none of the three keys is present, or the found URL contains an excluded substring. The keys
     * are tested in order and only the first one present is used.
     */
    protected static JSONObject extractAdPackageInfo(JSONObject json) {
        if (json == null) {
            return null;
        }
        JSONObject jsonObject = new JSONObject();
        try {
            // A package name is reported directly as the advertiser id and tagged with the
            // package-name id type.
            if (json.has(LocalEventConsts.EVENT_KEY_AD_PACKAGE)) {
                jsonObject.put(LocalEventConsts.EVENT_KEY_ADVERTISER_ID, json.getString(LocalEventConsts.EVENT_KEY_AD_PACKAGE));
                jsonObject.put(LocalEventConsts.EVENT_KEY_ADVERTISER_ID_TYPE, Advertising.AdvertiserIdType.PACKAGE_NAME.getValue());
            } else if (json.has(decodeString((short)308, (byte)(encodedTable[211] - 1), (short)2761))) {
                String url = json.getString(decodeString((short)308, (byte)(encodedTable[211] - 1), (short)2761));
                // A URL containing the excluded substring discards the whole result instead of
                // reporting partial data.
                if (url.contains(decodeString((short)315, (short)98, (short)encodedTable[8]))) {
                    jsonObject = null;
                } else {
                    jsonObject.put(LocalEventConsts.EVENT_KEY_DESTINATION_URL, url);
                    // When getUrlParameterValue returns null, Android's JSONObject.put with a null
                    // value removes the key, so the result then holds only the destination URL.
                    jsonObject.put(LocalEventConsts.EVENT_KEY_FINAL_URL, getUrlParameterValue(url));
                }
            } else if (json.has(decodeString((short)305, (byte)(encodedTable[211] - 1), (short)1795))) {
                String url = json.getString(decodeString((short)305, (byte)(encodedTable[211] - 1), (short)1795));
                byte maskedKey = (byte)(decodeKey & 0x170);
                if (url.contains(decodeString((short)295, maskedKey, (short)(maskedKey | 0xa1e)))) {
                    jsonObject = null;
                } else {
                    jsonObject.put(LocalEventConsts.EVENT_KEY_DESTINATION_URL, url);
                }
            } else {
                jsonObject = null;
            }
        } catch (JSONException e) {
            // After a JSONException the error is logged and whatever was put so far is returned,
            // which may be a partly filled object.
            LogUtils.LogError(decodeString((short)300, (byte)encodedTable[376], (short)2624), decodeString((short)282, (byte)(-encodedTable[343]), (short)3226));
        }
        return jsonObject;
    }

    /**
     * Parses the URL's query with UrlQuerySanitizer and returns the value of one parameter whose
     * name is decoded at run time. A missing parameter, or any exception while parsing, yields
     * null.
     */
    private static String getUrlParameterValue(String url) {
        try {
            UrlQuerySanitizer sanitizer = new UrlQuerySanitizer(url);
            if (sanitizer.hasParameter(decodeString((short)317, (byte)(encodedTable[211] - 1), (short)3281))) {
                return sanitizer.getValue(decodeString((short)317, (byte)(encodedTable[211] - 1), (short)3281));
            }
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * When shouldMark is true, the ad's hash is recorded before the click is handled, so a later
     * delayed check for the same hash skips it. optString returns an empty string for a missing
     * hash, so all ads without a hash share one entry.
     */
    final void handleClickTracked(JSONObject adData, Advertising.AdType adType, String adUnitId, JSONObject clickParams, JSONObject extraData, boolean shouldMark) {
        if (shouldMark) {
            synchronized (clickedHashes) {
                clickedHashes.add(adData.optString(LocalEventConsts.EVENT_KEY_AD_HASH));
            }
        }
        // The delayed check in AdListenerWrapper calls this with shouldMark false while it already
        // holds the clickedHashes lock.
        handleClick(adData, adType, adUnitId, clickParams, extraData);
    }

    /**
     * Sorts the click by the prefix of its URL and posts at most one local event. buildClickData
     * mutates adData in place, and on the final path extraData is merged into it as well.
     */
    final void handleClick(JSONObject adData, Advertising.AdType adType, String adUnitId, JSONObject clickParams, JSONObject extraData) {
        String originalUrl = adData.optString(LocalEventConsts.EVENT_KEY_CLICK_URL);
        String urlValue;
        try {
            // Only UnsupportedEncodingException is caught. A malformed percent escape makes
            // URLDecoder throw IllegalArgumentException, which leaves this method without posting
            // anything.
            urlValue = URLDecoder.decode(originalUrl, decodeString((short)318, (byte)encodedTable[581], (short)2058));
        } catch (UnsupportedEncodingException e) {
            urlValue = originalUrl;
        }
        // Eight prefix tests: six check the raw URL and two check the decoded one. Any match posts
        // EVENT_I_CLICKED and ends the method, so this group takes precedence over every test
        // below it.
        if (originalUrl.startsWith(decodeString((short)283, (byte)(-encodedTable[1773]), (short)635))
                || originalUrl.startsWith(decodeString((short)284, (byte)(-encodedTable[1773]), (short)1623))
                || originalUrl.startsWith(decodeString((short)288, (byte)(-encodedTable[1773]), (short)1680))
                || originalUrl.startsWith(decodeString((short)287, (byte)(-encodedTable[1773]), (short)1764))
                || urlValue.startsWith(decodeString((short)220, (byte)encodedTable[335], (short)2499))
                || urlValue.startsWith(decodeString((short)221, (byte)encodedTable[335], (short)404))
                || originalUrl.startsWith(decodeString((short)275, (byte)(-encodedTable[1773]), (short)(decodeKey | 0x113)))
                || originalUrl.startsWith(decodeString((short)274, (byte)(-encodedTable[1773]), (short)1991))) {
            LocalEventManager.post(LocalEventConsts.EVENT_I_CLICKED, buildClickData(adData, adType, adUnitId, clickParams));
            return;
        }
        // Reached only when the first group did not match; a match here posts EVENT_CLICK_EXTRA
        // instead.
        if (originalUrl.startsWith(decodeString((short)289, (byte)encodedTable[335], (short)2660))) {
            LocalEventManager.post(LocalEventConsts.EVENT_CLICK_EXTRA, buildClickData(adData, adType, adUnitId, clickParams));
            return;
        }
        // A URL that starts with the second prefix but not the first is dropped without any event.
        // A URL that starts with both prefixes falls through to the normal click below.
        if (!originalUrl.startsWith(decodeString((short)290, (byte)encodedTable[335], (short)(decodeKey | 0x700)))
                && originalUrl.startsWith(decodeString((short)294, (byte)encodedTable[335], (short)2850))) {
            return;
        }
        // extraData is merged only on this path, after the early returns, so the other two events
        // never carry it.
        if (extraData != null) {
            IntegrationUtils.copyJSONEntries(adData, extraData);
        }
        LocalEventManager.post(LocalEventConsts.EVENT_AD_CLICKED, buildClickData(adData, adType, adUnitId, clickParams));
    }

    /**
     * Mutates data in place and returns the same object. clickParams is merged first, then the
     * mediation payload, then the ad payload. The mediation payload is built before integrationName may
     * be replaced, so it keeps the original name. The replacement happens only when the name
     * equals the third getIntegrationName result and clickParams is non-empty, and only the final ad
     * payload sees the new name.
     */
    protected final JSONObject buildClickData(JSONObject data, Advertising.AdType adType, String adUnitId, JSONObject clickParams) {
        if (clickParams != null) {
            IntegrationUtils.copyJSONEntries(data, clickParams);
        }
        // A null adUnitId is accepted here; getIntegrationName maps it to a fixed value.
        String integrationName = getIntegrationName(adUnitId);
        // The value compared here is the one getIntegrationName returns for the first prefix; ads
        // with that name get no mediation payload.
        if (!integrationName.equals(decodeString((short)319, (byte)(encodedTable[211] - 1), (short)686))) {
            IntegrationUtils.copyJSONEntries(data, buildMediationPayload(integrationName, adUnitId, adType));
            // Example: an id matching neither prefix, with a two-entry clickParams, gets the third
            // value in its mediation payload. Its final ad payload then carries the first-prefix
            // value instead.
            if (integrationName.equals(decodeString((short)319, (byte)(-encodedTable[2184]), (short)1993))
                    && clickParams != null && clickParams.length() != 0) {
                integrationName = decodeString((short)319, (byte)(encodedTable[211] - 1), (short)686);
            }
        }
        // Merged last, after clickParams and the mediation payload.
        IntegrationUtils.copyJSONEntries(data, buildAdPayload(adType, adUnitId, integrationName));
        return data;
    }

    /**
     * Wraps an ad payload under the mediation key. The integration entry is moved to the intg key
     * with remove() followed by put(). getIntegrationName never returns null, so the moved value is
     * present.
     */
    private JSONObject buildMediationPayload(String integrationName, String adUnitId, Advertising.AdType adType) {
        JSONObject jsonObject = new JSONObject();
        JSONObject payload = buildAdPayload(adType, adUnitId, integrationName);
        try {
            // JSONObject.remove returns the value it removed, so this one line moves the
            // integration name under the intg key. The integration key then no longer appears
            // inside the mediation object.
            payload.put(LocalEventConsts.EVENT_KEY_INTG, payload.remove(LocalEventConsts.EVENT_KEY_INTEGRATION));
            jsonObject.put(LocalEventConsts.EVENT_KEY_MEDIATION, payload);
        } catch (JSONException e) {
            LogUtils.LogError(decodeString((short)300, (byte)encodedTable[376], (short)2624), decodeString((short)293, (byte)(-encodedTable[343]), (short)679), e);
        }
        return jsonObject;
    }

    /**
     * Puts five fields. On Android a put with a null value leaves the key out, so a null adType or
     * a session id not yet found omits that key instead of storing JSON null.
     */
    private JSONObject buildAdPayload(Advertising.AdType adType, String adUnitId, String integrationName) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(decodeString((short)316, (byte)(encodedTable[211] - 1), (short)684), adUnitId);
            jsonObject.put(LocalEventConsts.EVENT_KEY_AD_TYPE, (adType != null) ? adType.getValue() : null);
            jsonObject.put(LocalEventConsts.EVENT_KEY_INTEGRATION, integrationName);
            // The IV value is a fixed decoded string, the same in every payload.
            jsonObject.put(LocalEventConsts.EVENT_KEY_IV, decodeString((short)317, (byte)encodedTable[846], (short)2803));
            jsonObject.put(LocalEventConsts.EVENT_KEY_SIV, sessionId);
        } catch (JSONException e) {
            // After a JSONException the message is logged, and the fields put before the failure
            // are still returned.
            LogUtils.LogError(decodeString((short)300, (byte)encodedTable[376], (short)2624), decodeString((short)295, (byte)(-encodedTable[343]), (short)1121) + e.getLocalizedMessage());
        }
        return jsonObject;
    }

    /**
     * A null adUnitId is treated the same as the second prefix. The prefixes are tested in order and
     * the first match wins; any other id gets the third value.
     */
    private static String getIntegrationName(String adUnitId) {
        // Null is handled before any startsWith call, which would otherwise throw a
        // NullPointerException.
        if (adUnitId == null) {
            return decodeString((short)317, (byte)(encodedTable[211] - 1), (short)1125);
        }
        if (adUnitId.startsWith(decodeString((short)309, (byte)encodedTable[322], (short)encodedTable[11]))) {
            return decodeString((short)319, (byte)(encodedTable[211] - 1), (short)686);
        }
        if (adUnitId.startsWith(decodeString((short)319, (byte)encodedTable[322], (short)1701))) {
            return decodeString((short)317, (byte)(encodedTable[211] - 1), (short)1125);
        }
        return decodeString((short)319, (byte)(-encodedTable[2184]), (short)1993);
    }

    /**
     * Tries a primary pattern and then a fallback; each must match the whole URL, because
     * matches() is used. Group 1 of the first pattern that matches is returned, otherwise null.
     * Both patterns are compiled on every call, and a null url makes Pattern.matcher throw a
     * NullPointerException.
     */
    static String extractPackageFromUrl(String url) {
        Matcher matcher = Pattern.compile(decodeString((short)297, (byte)encodedTable[185], (short)(decodeKey | 0xc01))).matcher(url);
        if (matcher.matches()) {
            return matcher.group(1);
        }
        Matcher fallbackMatcher = Pattern.compile(decodeString((short)312, (byte)encodedTable[185], (short)2508)).matcher(url);
        if (fallbackMatcher.matches()) {
            return fallbackMatcher.group(1);
        }
        return null;
    }

    /**
     * Splits the object's first string into pieces, URL-decodes each one and keeps only those
     * whose name starts with a kept prefix. The value is everything after the first separator,
     * so a value may itself contain separators. A piece that throws is reported and skipped, and
     * the loop continues with the next piece.
     */
    static JSONObject parseAdInfoFromObject(Object obj) {
        if (obj != null) {
            JSONObject jsonObject = new JSONObject();
            String packageName = null;
            // Only the text IntegrationUtils finds in obj is parsed. A null result skips the loop,
            // and then only the package entry decides whether anything is returned.
            String firstString = IntegrationUtils.getFirstString(obj, decodeString((short)294, (byte)encodedTable[185], (short)2142));
            if (firstString != null) {
                // String.split treats the decoded separator as a regular expression and drops
                // trailing empty pieces.
                for (String piece : firstString.split(decodeString((short)321, (byte)encodedTable[273], (short)2897))) {
                    try {
                        String decoded = URLDecoder.decode(piece, decodeString((short)317, (byte)encodedTable[581], (short)1699));
                        // nameAndValue always has at least one element, because split returns the
                        // whole string when the separator is absent; index 0 is therefore always
                        // valid.
                        String[] nameAndValue = decoded.split(decodeString((short)321, (byte)encodedTable[3314], (short)2628));
                        if (hasKeptPrefix(nameAndValue[0])) {
                            String key = decodeString((short)317, (byte)(encodedTable[211] - 1), (short)2603) + nameAndValue[0].replace(decodeString((short)321, (byte)encodedTable[358], (short)3022), "");
                            // indexOf returns -1 when the separator is missing, so the value
                            // becomes the whole decoded piece. For a piece shaped name S a S b,
                            // the name part ends at the first S and the value is a S b.
                            String value = decoded.substring(decoded.indexOf(decodeString((short)321, (byte)encodedTable[3314], (short)2628)) + 1);
                            jsonObject.put(key, value);
                            // Only a key with this prefix can set packageName. If both the value
                            // and the other field of obj give no package name, packageName stays
                            // null, so a later matching piece may try again.
                            if (packageName == null && key.startsWith(decodeString((short)309, (byte)(encodedTable[211] - 1), (short)1066))) {
                                packageName = IntegrationUtils.extractPackageNameFromString(value);
                                if (packageName == null) {
                                    packageName = IntegrationUtils.extractPackageNameFromString(IntegrationUtils.getFirstString(obj, decodeString((short)311, (byte)encodedTable[185], (short)2219)));
                                }
                            }
                        }
                    } catch (Exception e) {
                        // The exception is reported through IntegrationUtils, and the loop moves
                        // on to the next piece.
                        IntegrationUtils.sendErrorForIntegration(decodeString((short)300, (byte)encodedTable[376], (short)2624), decodeString((short)292, (byte)(-encodedTable[343]), (short)593) + e.getLocalizedMessage(), decodeString((short)317, (byte)encodedTable[306], (short)1730), e);
                    }
                }
            }
            try {
                // A null packageName removes the key, so no ad-package entry appears in the
                // result.
                jsonObject.put(LocalEventConsts.EVENT_KEY_AD_PACKAGE, packageName);
            } catch (JSONException e2) {
                LogUtils.LogError(decodeString((short)300, (byte)encodedTable[376], (short)2624), decodeString((short)287, (byte)(-encodedTable[343]), (short)2584) + e2.getLocalizedMessage());
            }
            // An empty object becomes null. The checker in getAdInfoFromView relies on this to
            // reject field values that produced nothing.
            if (jsonObject.length() > 0) {
                return jsonObject;
            }
        }
        return null;
    }

    /**
     * A name is kept if it starts with any entry in keptPrefixes, checked in list order.
     */
    private static boolean hasKeptPrefix(String name) {
        for (String prefix : keptPrefixes) {
            if (name.startsWith(prefix)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Looks only at fields declared by obj's own runtime class, not inherited ones. Returns at
     * once if a session id is already known or obj is null.
     */
    final void scanSessionId(Object obj) {
        if (this.sessionId != null || obj == null) {
            return;
        }
        Field[] fields = obj.getClass().getDeclaredFields();
        // Fields of a matching type are tried first, then every field
        for (Field f : fields) {
            // The type test is a substring match on the field type's fully qualified name.
            if (f.getType().getName().contains(decodeString((short)305, (byte)encodedTable[25], (short)1717))) {
                this.sessionId = getFieldStringValue(f, obj);
                if (this.sessionId != null) {
                    return;
                }
            }
        }
        // The second loop visits every field again, including those tried in the first loop. The
        // first non-null value ends the search; if none is found, sessionId stays null.
        for (Field f : fields) {
            this.sessionId = getFieldStringValue(f, obj);
            if (this.sessionId != null) {
                return;
            }
        }
    }

    /**
     * Returns a new fixed-size two-element list on each call; getAdInfoFromView passes it to
     * IntegrationUtils.getObjectField.
     */
    static List<String> getAdPrefixList() {
        return Arrays.asList(decodeString((short)311, (byte)encodedTable[322], (short)1695), decodeString((short)317, (byte)(-encodedTable[2560]), (short)2062));
    }

    /**
     * The first non-null value wins. Passing null leaves the field null, so a later call can still
     * set it.
     */
    final void setSessionId(String sessionId) {
        if (this.sessionId == null) {
            this.sessionId = sessionId;
        }
    }

    final String getSessionId() {
        return this.sessionId;
    }

    /**
     * Makes the field accessible and reads it from obj. A null field value or an
     * IllegalAccessException yields null; otherwise it returns the first string IntegrationUtils
     * finds inside the value.
     */
    private static String getFieldStringValue(Field field, Object obj) {
        field.setAccessible(true);
        try {
            Object value = field.get(obj);
            if (value != null) {
                return IntegrationUtils.getFirstString(value, decodeString((short)312, (byte)encodedTable[185], (short)1726));
            }
        } catch (IllegalAccessException e) {
        }
        return null;
    }

    /**
     * Searches the view's object graph and accepts the first field whose value
     * parseAdInfoFromObject turns into a non-null object. The matched value is then parsed a
     * second time to build the result. Returns null when no field matches.
     */
    final JSONObject getAdInfoFromView(ViewGroup viewGroup) {
        IntegrationUtils.ObjectField objectField = IntegrationUtils.getObjectField(viewGroup, new IntegrationUtils.ObjectFieldChecker() {
            @Override
            public final boolean check(IntegrationUtils.ObjectField objectField) {
                return AdMobIntegration.parseAdInfoFromObject(objectField.getValue()) != null;
            }
        }, new IntegrationUtils.FieldGetter() {
            @Override
            public final Field[] get(Object instance) {
                return IntegrationUtils.getFields(instance, true);
            }
        }, getAdPrefixList(), 7);
        return objectField != null ? parseAdInfoFromObject(objectField.getValue()) : null;
    }

    /**
     * Builds 322 - length bytes. The first byte is orighash + 9, and each later byte is the
     * previous value minus encodedTable[j] plus one, where j starts at 3357 - salt and moves
     * forward one step per byte. For example, a length of 318 gives 4 bytes and reads 3
     * consecutive table entries.
     */
    private static String decodeString(short length, short orighash, short salt) {
        byte[] key = encodedTable;
        // Precondition: length must be at most 321. A length of 322 makes an empty array, yet
        // result[0] is still written; a larger length throws NegativeArraySizeException.
        byte[] result = new byte[322 - length];
        // Every index from j up to j + 320 - length must lie inside encodedTable, or an
        // ArrayIndexOutOfBoundsException ends the decode.
        int j = 3357 - salt;
        int i = orighash + 9;
        int a = 0;

        do {
            result[a] = (byte)i;
            if (++a == 322 - length) {
                // The two-argument String constructor with a high byte of 0 maps each byte to the
                // char with that unsigned value. intern() returns the pooled copy of the text.
                return new String(result, 0).intern();
            }

            // Calculate new value
            i -= key[j];
            i++;

            j++;
        } while (true);
    }

    /**
     * Although this is an inner class, it uses the integration passed to its constructor rather
     * than the enclosing instance. Each callback is forwarded to the wrapped listener when one was
     * given, and onAdLeftApplication also schedules the fallback click check.
     */
    final class AdListenerWrapper extends AdListener {
        final AdMobIntegration integration;
        private WebView webView;
        private JSONObject adData;
        private AdListener listener;
        private String adUnitId;
        private Advertising.AdType adType;

        AdListenerWrapper(AdMobIntegration integration, WebView webView, JSONObject adData, AdListener listener, String adUnitId, Advertising.AdType adType) {
            this.integration = integration;
            this.webView = webView;
            this.adData = adData;
            this.listener = listener;
            this.adUnitId = adUnitId;
            this.adType = adType;
        }

        final AdListener getListener() {
            return this.listener;
        }

        @Override
        public final void onAdClosed() {
            if (this.listener != null) {
                this.listener.onAdClosed();
            }
        }

        @Override
        public final void onAdFailedToLoad(final int errorCode) {
            if (this.listener != null) {
                this.listener.onAdFailedToLoad(errorCode);
            }
        }

        @Override
        public final void onAdLeftApplication() {
            // Without a WebView there is nothing to inspect, so only the forward below happens.
            if (this.webView != null) {
                final AdListenerWrapper wrapper = this;
                // The check runs on the main looper 250 ms later, so a hash marked within those
                // 250 ms is not reported again here. The forward to the wrapped listener below
                // runs right away, before the check.
                new Handler(Looper.getMainLooper()).postDelayed(new SafeRunnable() {
                    @Override
                    public final void safeRun() {
                        // The lock is held through the whole report, so a concurrent
                        // handleClickTracked with shouldMark true waits until this report
                        // finishes.
                        synchronized (wrapper.integration.clickedHashes) {
                            if (!wrapper.integration.clickedHashes.contains(wrapper.adData.optString(LocalEventConsts.EVENT_KEY_AD_HASH))) {
                                // shouldMark false means this report does not record the hash
                                // itself. The WebView is passed as a ViewGroup, which it extends,
                                // to drive the reflection search for click parameters.
                                wrapper.integration.handleClickTracked(wrapper.adData, wrapper.adType, wrapper.adUnitId, wrapper.integration.getAdInfoFromView((ViewGroup) wrapper.webView), (JSONObject) wrapper.integration.pendingAds.get(wrapper.adData.optString(LocalEventConsts.EVENT_KEY_AD_HASH)), false);
                            }
                        }
                    }
                }, 250L);
            }
            if (this.listener != null) {
                this.listener.onAdLeftApplication();
            }
        }

        @Override
        public final void onAdOpened() {
            if (this.listener != null) {
                this.listener.onAdOpened();
            }
        }

        @Override
        public final void onAdLoaded() {
            if (this.listener != null) {
                this.listener.onAdLoaded();
            }
        }
    }

    /**
     * A thread that owns a Looper and exposes its Handler; the handler is published under the
     * AdMobIntegration class monitor.
     */
    static final class LooperThread extends Thread {
        private static final byte[] encodedThreadTable = { 64, 114, 40, -116, 6, 2, 4,
                3, 13, 35, -31, -33, 25, -32, 15, 35, -33, 26, -27, -8, 1, 17, -7, 11, -11, -35, -4,
                17, -11, 2, -1, 7, -2, 17, 3, 70, -85, 17, 1, -1, 9, 71, -85, 24, -6, -9, 13, -3, 9, 73,
                -68, -7, -1, 84, -42, -33, 2, 1, 13, -11, 77, -74, 85, -38, -23, -11, 12, -6, 9, -11 };
        /**
         * Written inside the class lock in run and read inside the same lock in getHandler, which
         * makes the write visible across the two threads.
         */
        private Handler handler;

        @Override
        public final void run() {
            // prepare() must come before new Handler(), which binds to the calling thread's
            // Looper; the handler therefore belongs to this thread.
            Looper.prepare();
            synchronized (AdMobIntegration.class) {
                handler = new Handler();
                // Wakes any getHandler caller blocked in wait on the class monitor.
                AdMobIntegration.class.notifyAll();
            }
            // Blocks for the rest of the thread's life, running messages posted to the handler.
            Looper.loop();
        }

        /**
         * Waits at most once and releases the class monitor while waiting. If interrupted, it logs
         * the error and returns the handler as it stands, which may be null.
         */
        public final Handler getHandler() {
            synchronized (AdMobIntegration.class) {
                if (handler == null) {
                    try {
                        AdMobIntegration.class.wait();
                    } catch (InterruptedException e) {
                        LogUtils.LogError(decodeThreadString((byte)encodedThreadTable[20], (byte)encodedThreadTable[20], (byte)(encodedThreadTable[20] - 1)).intern(), decodeThreadString((byte)(encodedThreadTable[20] - 1), (byte)(encodedThreadTable[20] - 1), (byte)encodedThreadTable[20]).intern(), e);
                    }
                }
                return handler;
            }
        }

        /**
         * Uses the same scheme as decodeString with other constants. The length is 46 - lengthSeed
         * * 24 and the first byte is 83 - valueSeed * 10. The table index starts at 25 - indexSeed
         * * 21, and each later byte is the previous value minus the table entry plus two. A
         * lengthSeed of 1 gives 22 bytes and a lengthSeed of 0 gives 46.
         */
        private static String decodeThreadString(byte indexSeed, short lengthSeed, int valueSeed) {
            int orig_length = 46 - lengthSeed * 24;
            byte[] key = encodedThreadTable;
            byte[] result = new byte[orig_length];

            int j = 83 - valueSeed * 10;
            int i = 25 - indexSeed * 21;
            int a = 0;

            do {
                result[a] = (byte)j;
                if (++a == orig_length) {
                    // Not interned here; the caller in getHandler interns both results.
                    return new String(result, 0);
                }

                j -= key[i];
                j += 2;
                i++;
            } while (true);
        }
    }
}
