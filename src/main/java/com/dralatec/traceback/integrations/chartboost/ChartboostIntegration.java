/*
 * Hooks the Chartboost SDK at runtime so its ad lifecycle callbacks also become local events.
 * setTracebackDelegate installs a DelegateForwarder as Chartboost's delegate. The forwarder passes
 * each callback it overrides to the delegate it wrapped, and for display, click, dismiss and
 * reward completion it first calls the singleton's handlers, which build event JSON and post it
 * through LocalEventManager. Installation is tried by initialize's main-thread retry loop, on each
 * activity-started event, and on each layout change of the first watched decor view. Per-ad state
 * on the singleton (adShowing, adType, adHash, location, adData, clickData) is reset by
 * onAdDisplayed, and the close, click and completion handlers reuse it. Reflection over the SDK's
 * classes and over the ad WebView's object graph supplies the app id and ad details.
 */
package com.dralatec.traceback.integrations.chartboost;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.chartboost.sdk.CBImpressionActivity;
import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.ChartboostDelegate;
import com.chartboost.sdk.Model.CBError;
import com.dralatec.traceback.Advertising.AdType;
import com.dralatec.traceback.IntegrationUtils;
import com.dralatec.traceback.LocalEvent;
import com.dralatec.traceback.LocalEventConsts;
import com.dralatec.traceback.LocalEventManager;
import com.dralatec.traceback.LogUtils;
import com.dralatec.traceback.SafeRunnable;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Used only through the lazily created singleton from getInstance, so every static callback and
 * the forwarder share one set of per-ad fields.
 */
class ChartboostIntegration {

    /**
     * Byte table read by the outer decodeString; each caller picks a slice with its offset, key
     * and length arguments, so changing any byte changes every string read through that slice.
     */
    private static final byte[] encodedData = new byte[]{27, -15, 114, -58, -5, 15, 0, -39, 27, -1, -18, 34, -13, 1, 13, -1, -33, 47, 0, -39, 27, -3, 5, -3, 45, 0, -3, 3, -82, 71, -2, 15, 0, -11, 5, -7, -71, 65, 3, -68, 73, 5, -8, 9, 37, -7, 17, 2, -18, 13, 0, 4, 1, -43, 37, 6, -15, 13, 1, 1, -11, 11, -11, -8, 11, -43, 34, 17, -11, 13, -13, 11, 5, 45, 0, -3, 3, -82, 67, 15, -13, -4, 19, -11, 5, -7, -71, 69, 17, -17, 9, 6, -84, 74, 9, -4, -1, -52, -26, 5, -7, 17, 2, -18, 13, 0, 4, 1, 13, -13, -1, -33, 35, 18, -17, 13, 2, -11, 10, -14, -1, -35, 47, 0, -39, 27, -1, -31, 47, -13, -4, 19, -11, 13, -17, -28, 27, 65, 3, -68, 67, 9, -3, -6, 8, -6, -1, -4, 2, -2, 3, 45, 0, -3, 3, -82, 67, 15, -13, -4, 19, -11, 5, -7, -71, 83, -14, 15, 1, -5, -80, 80, -15, 17, -17, 12, 6, -57, -26, 45, 0, -3, 3, -82, 67, 5, -3, -2, 8, -2, 5, -7, -71, 35, 37, -7, 17, 2, -18, 13, 0, 4, 1, -84, 73, 5, -5, 11, -11, -8, 11, -3, 17, -25, 19, -11, 6, -1, -78, 83, 1, -19, 19, 1, -2, -57, -26, 3, -35, 34, 17, -11, 13, -13, 11, 5, -43, 19, 12, -8, -43, -3, 12, 40, -52, 57, -37, -20, 25, 23, 30, -73, 2, 73, 15, -13, -4, 19, -11, 13, -17, -13, 18, -22, 17, -14, 1, -19, 19, 1, -2, 18, 15, 0, -11, 5, -7, -71, 78, -9, 18, -87, 35, 37, -7, 17, 2, -18, 13, 0, 4, 1, -84, 68, 1, 7, -7, 2, -6, 19, -15, -69, 87, -5, -17, 15, 0, -11, 13, -6, -8, 6, -6, 2, -1, -22, 35, -12, -2, 19, -11, 6, -1, 12, -2, -63, 53, 5, -7, 17, 2, -18, 13, 0, 4, 1, -70, 69, -15, 7, -61, 30, 29, -7, 16, -17, 17, -9, -4, 14, 86, -13, -5, 1, 10, -79, 67, 12, -2, 3, -4, -7, 15, -15, -1, 65, 3, -68, 68, 5, 10, -3, -4, -11, 24, -20, -1, 15, -13, -4, 19, -11, 13, -17, -6, 10, -5, 37, -7, 17, 2, -18, 13, 0, 4, 1, 3, -5, 10, -5, 12, -2, -63, 53, 5, -7, 17, 2, -18, 13, 0, 4, 1, -70, 69, -15, 7, -61, 31, 34, -11, 1, 7, 45, 0, -3, 3, -56, -26, 12, -2, -63, 53, 5, -7, 17, 2, -18, 13, 0, 4, 1, -70, -4, 0, -2, -1, -11, -33, 52, 30, -17, 2, 2, -3, -1, 2, 8, -40, 37, -7, 17, 2, -18, 13, 0, 4, 1, 5, 6, -15, 2, 11, -17, 19, -11, 6, -1, -35, 26, 20, 65, 3, -68, 67, 9, 3, 4, -14, -1, 19, 15, -2, -9, -4, 17, -17, -1, -68, 65, 15, 0, -39, 27, -42, -26};
    /**
     * Mixed into some decodeString offsets and lengths: with 0xe4 = 228, salt - 5 gives offset
     * 223, salt | 8 gives 236 and salt & 0x3f gives 36.
     */
    private static int salt = 0xe4;
    private static ChartboostIntegration instance;
    /**
     * Delay in milliseconds before the next periodicCheck run, doubled after each failed try. From
     * 200, runs are posted after 200, 400, 800, 1600 and 3200 ms, and the value becomes 6400. The
     * run after that reaches the forced path, about 6.2 seconds after the first try. The field is
     * static and is never reset.
     */
    private static int retryDelay = 200;
    /**
     * Set once, so at most one layout listener is attached in the process, on the first activity
     * that reaches watchActivityLayout.
     */
    private boolean layoutListenerAttached = false;
    /**
     * Hash codes of the identifying string of every JSON object findUnseenAdJson has already
     * returned. The set is never cleared, so a given ad JSON is handed out only once for the
     * singleton's lifetime.
     */
    private HashSet visitedHashes = new HashSet();

    // Chartboost
    private String appId;

    // Ad
    private boolean adShowing;
    /**
     * Type, random hash and location of the ad last seen by onAdDisplayed; later click, close and
     * completion events reuse adHash and adType.
     */
    private AdType adType;
    private int adHash;
    private String location;
    /**
     * Destination data taken from the ad's WebView for the current ad; cleared in onAdDisplayed
     * before the WebView is scanned again.
     */
    private JSONObject clickData;
    /**
     * Interstitial details filled by loadAdDetails; buildEventData merges it into interstitial
     * events only.
     */
    private JSONObject adData;
    /**
     * Application context stored by the first initialize call; setTracebackDelegate reads
     * SharedPreferences through it when looking up appId.
     */
    private Context context;

    /**
     * Synchronized so concurrent first calls create a single instance.
     */
    private static synchronized ChartboostIntegration getInstance() {
        if (instance == null) {
            instance = new ChartboostIntegration();
        }
        return instance;
    }

    /**
     * Bound to the main looper, so periodicCheck retries run on the UI thread.
     */
    private static Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Retry loop that waits for the SDK to be ready. Until the delay limit is reached it only
     * wraps an existing app delegate, and after that it forces installation.
     */
    private static SafeRunnable periodicCheck = new SafeRunnable() {

        private static final byte[] encodedData = new byte[]{64, 60, 18, -73, -46, -8, 10, -11, -10, 2, 66, -40, -42, 2, -22, -7, 13, -18, -5, -9, -6, 79, -78, -10, -11, 10, -7, -16, 12, -24, 6, -11, -4, -1, -5, -3, -4, 6, 28, -57, -35, 12, -7, -7, -2, -4, -7, -13, 35, -42, 2, -22, -7, 13, -18, -5, -9, -6};

        @Override
        public final void safeRun() {
            // A non-forced call installs nothing while Chartboost has no delegate, so this keeps
            // retrying and gives the app time to set its own delegate, which then gets wrapped
            // instead of replaced.
            if (!getInstance().setTracebackDelegate(false)) {
                // Limit reached: after logging, a forced call installs a forwarder even over a
                // null delegate, and no further retry is posted.
                if (retryDelay >= 5000) {
                    LogUtils.LogDebug(decodeString((byte) encodedData[38], (byte) -encodedData[33], (byte) (-encodedData[33] - 1)).intern(), decodeString((byte) encodedData[33], (byte) (encodedData[33] + 1), (byte) -encodedData[33]).intern());
                    getInstance().setTracebackDelegate(true);
                } else {
                    handler.postDelayed(this, retryDelay);
                    retryDelay <<= 1;
                }
            }
        }

        // Builds a string of 30 - 4*key bytes. The first byte is 83 - 13*shift, and each next byte
        // is the previous one minus the next table byte minus 5, reading from data[offset + 5]
        // onward; key 2 gives 22 bytes. The deprecated String(byte[], hibyte) constructor with
        // hibyte 0 maps each byte b to the char b & 0xFF.
        private static String decodeString(int offset, byte key, short shift) {
            byte[] data = encodedData;
            int index = offset + 4;
            int offset2 = 0;

            int decodeLength = 30 - (key * 4);
            byte[] decodeBuffer = new byte[decodeLength];
            int k = decodeLength - 1;
            byte c = (byte) (83 - (shift * 13));
            while (true) {
                index++;
                decodeBuffer[offset2] = c;
                if (offset2 == k) {
                    return new String(decodeBuffer, 0);
                }

                byte e = data[index];
                c = (byte) (((byte) ((c - e) - 5)));
                offset2++;
            }
        }
    };

    /**
     * Only the first call, while instance is still null, stores the context, registers the
     * activity listener and watches the given activity. getInstance creates the instance here, so
     * later calls skip that block. Every call runs periodicCheck once, which starts or continues
     * the retry loop with the current static retryDelay.
     */
    public static void initialize(Context context) {
        if (instance == null) {
            getInstance().context = context.getApplicationContext();
            // Each started activity forces installation, so a null Chartboost delegate gets a
            // forwarder. It also offers the activity to watchActivityLayout, which attaches only
            // once.
            LocalEventManager.register(LocalEventConsts.EVENT_ACTIVITY_STARTED, new LocalEvent() {
                @Override
                public final void onEvent(JSONObject jsonObject, Object... objects) {
                    getInstance().setTracebackDelegate(true);

                    Activity activity = (Activity) getParam(0, objects);
                    if (activity != null) {
                        watchActivityLayout(activity);
                    }
                }
            });

            // Covers an initialize call made with an Activity, whose layout is watched at once
            // without waiting for the next start event.
            if (context instanceof Activity) {
                watchActivityLayout((Activity) context);
            }

            // The JSON from buildActivityInfo holds the class name of CBImpressionActivity plus
            // one more fixed entry, handed to IntegrationUtils.
            IntegrationUtils.setupActivityListener(buildActivityInfo());
        }
        periodicCheck.run();
    }

    /**
     * addOnLayoutChangeListener exists only from Honeycomb on, so older devices never attach the
     * listener. The flag is set before attaching, so later activities are ignored even if this one
     * finishes.
     */
    private static void watchActivityLayout(final Activity activity) {
        if (!getInstance().layoutListenerAttached && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            getInstance().layoutListenerAttached = true;
            activity.getWindow().getDecorView().addOnLayoutChangeListener(new View.OnLayoutChangeListener() {

                private static final byte[] encodedData = new byte[]{92, -7, -72, -26, -44, 1, 4, -2, 83, -82, 15, -14, 1, 12, -4, 8, 72, -83, 3, 18, -1, -1, 4, 2, -1, -7, 76, -67, 0, -6, 8, -1, 7, -18, 16, -36, 8, -16, -1, 19, -12, 1, -3, 0, 5, 1, 3, 2, 12, 34, -51, -29, 18, -1, -1, 4, 2, -1, -7, 41, -36, 8, -16, -1, 19, -12, 1, -3, 0};

                @Override
                public final void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    try {
                        // Forced on every layout pass of the watched decor view. Any exception is
                        // reported through sendErrorForIntegration with three table-read strings
                        // rather than thrown back into the view system.
                        getInstance().setTracebackDelegate(true);
                    } catch (Exception e) {
                        String key = decodeString(encodedData[28], encodedData[18], encodedData[28]).intern();

                        IntegrationUtils.sendErrorForIntegration(key,
                                decodeString((byte) (encodedData[59] - 1), encodedData[28], encodedData[32]).intern(),
                                decodeString((byte) (encodedData[15] + 1), (byte) (encodedData[15] + 3), encodedData[15]).intern(), e);
                    }

                }

                // Builds 32 - 2*key bytes. The first byte is 83 - 2*shift, and each next byte is
                // the previous one minus the next table byte plus 1, reading from data[44 - index]
                // onward.
                private static String decodeString(short index, short key, short shift) {
                    byte[] data = encodedData;
                    int i = 43 - index;

                    byte[] decodeBuffer = new byte[32 - key * 2];
                    byte c = (byte) (83 - (shift * 2));
                    int offset = 0;
                    while (true) {
                        int i2 = offset + 1;
                        decodeBuffer[offset] = c;
                        if (i2 == decodeBuffer.length) {
                            return new String(decodeBuffer, 0);
                        }

                        i++;
                        byte e = data[i];
                        c = (byte) (((byte) ((c - e) + 1)));
                        offset = i2;
                    }
                }
            });
        }
    }

    /**
     * A JSONException is only logged, so the caller may get an object with fewer than two entries.
     */
    private static JSONObject buildActivityInfo() {
        JSONObject activityInfo = new JSONObject();
        try {
            activityInfo.put(decodeString((short) (salt - 5), encodedData[82], encodedData[112]), CBImpressionActivity.class.getName());
            activityInfo.put(decodeString((short) 464, encodedData[61], encodedData[112]), decodeString((short) encodedData[243], (byte) 49, encodedData[82]));
        } catch (JSONException e) {
            LogUtils.LogError(decodeString((short) 439, (byte) -encodedData[16], encodedData[249]), decodeString((short) 147, encodedData[17], encodedData[480]) + e + decodeString((short) 104, (byte) -(encodedData[92]), (byte) (encodedData[17] - 1)) + e.getLocalizedMessage());
        }
        return activityInfo;
    }

    /**
     * Depth-first search over an object's fields for a JSONObject not seen before. It explores
     * depths 0 to 6 and gives up at 7. It stops at null, at objects already in visitedObjects
     * (HashSet equality, so equal objects count as visited), and at any Activity below the root.
     * The first match found is returned.
     */
    private JSONObject findUnseenAdJson(Object obj, int depth, Set<Object> visitedObjects) {
        if (depth != 7) {
            if (obj == null) {
                return null;
            }
            if (visitedObjects.contains(obj)) {
                return null;
            }
            if (depth > 0 && obj instanceof Activity) {
                return null;
            }
            visitedObjects.add(obj);
            Field[] fields = IntegrationUtils.getFields(obj, true);
            for (Field field : fields) {
                try {
                    field.setAccessible(true);
                    JSONObject found = null;

                    // The declared field type must be exactly JSONObject; a JSONObject held in a
                    // field declared Object only goes through the recursion branches below.
                    if (!field.getType().equals(JSONObject.class)) {
                        // A live WeakReference referent is followed one level deeper. Other
                        // non-null values are followed only when their class name starts with a
                        // fixed prefix from the table, which keeps the walk inside a limited set
                        // of classes.
                        if (field.get(obj) instanceof WeakReference && ((WeakReference) field.get(obj)).get() != null) {
                            found = findUnseenAdJson(((WeakReference) field.get(obj)).get(), depth + 1, visitedObjects);
                        } else if (field.get(obj) != null && field.get(obj).getClass().getName().startsWith(decodeString((short) 425, encodedData[46], encodedData[11]))) {
                            found = findUnseenAdJson(field.get(obj), depth + 1, visitedObjects);
                        }
                    } else {
                        JSONObject jsonObject = (JSONObject) field.get(obj);
                        // A JSON field is taken only once per distinct value of its identifying key
                        if (jsonObject != null && jsonObject.has(decodeString((short) 262, encodedData[13], (byte) -encodedData[53]))) {
                            if (!visitedHashes.contains(jsonObject.optString(decodeString((short) 392, encodedData[82], (byte) (encodedData[24] - 1))).hashCode())) {
                                visitedHashes.add(jsonObject.optString(decodeString((short) 392, encodedData[82], (byte) (encodedData[24] - 1))).hashCode());
                                return jsonObject;
                            }
                        }
                    }
                    // A result from a deeper level ends the loop at once; remaining fields are not
                    // examined.
                    if (found != null) {
                        return found;
                    }
                } catch (IllegalAccessException e) {
                    // Only IllegalAccessException is caught: the field is logged and skipped, and
                    // the scan goes on with the next one.
                    LogUtils.LogError(decodeString((short) 439, (byte) -encodedData[16], encodedData[249]), decodeString((short) 419, encodedData[17], (byte) -encodedData[504]) + e.getLocalizedMessage());
                }
            }
        }
        return null;
    }

    /* Find and install delegate if a CB class was found */
    public boolean setTracebackDelegate(boolean force) {
        // Acts only when one of three reflective lookups finds live SDK state; otherwise it
        // returns false. It installs a forwarder when the current delegate is a non-forwarder, or
        // when it is null and force is true. Example: a null delegate with force false installs
        // nothing and returns false, so periodicCheck retries. The app id is looked up at most
        // until found, and the return value tells whether a forwarder is in place now.
        if (findChartboostInstance() != null || findChartboostInLetterClass() != null || findImpressionHolderInstance() != null) {
            if ((Chartboost.getDelegate() == null && force)
                    || (Chartboost.getDelegate() != null && !(Chartboost.getDelegate() instanceof DelegateForwarder))) {
                LogUtils.LogDebug(decodeString((short) 439, (byte) -encodedData[16], encodedData[249]), decodeString((short) 267, (byte) -encodedData[16], encodedData[118]));
                // The old delegate is captured before replacement so callbacks still reach it. The
                // instanceof check above keeps a forwarder from wrapping another forwarder.
                Chartboost.setDelegate(new DelegateForwarder(Chartboost.getDelegate()));

                // Posted only on a new installation, not on calls that find a forwarder already in
                // place.
                LocalEventManager.post(LocalEventConsts.EVENT_START_DISPLAY_TIMER, new JSONObject());
            }

            // Stored app id first, from a private SharedPreferences file; if absent, the first
            // string of the class holding the mediation field. If both yield null, the lookup runs
            // again on the next call.
            if (appId == null) {
                appId = context.getSharedPreferences(decodeString(encodedData[22], encodedData[46], (byte) -encodedData[504]), Context.MODE_PRIVATE).getString(decodeString(encodedData[13], encodedData[82], (byte) (encodedData[24] - 1)), null);
                if (appId == null) {
                    Class cbMediation = findMediationClass();

                    if (null != cbMediation) {
                        appId = IntegrationUtils.getFirstString(cbMediation, decodeString((short) (salt | 8), encodedData[248], encodedData[11]));
                        LogUtils.LogDebug(decodeString((short) 439, (byte) -encodedData[16], encodedData[249]), decodeString((short) (salt | 0x102), encodedData[11], (byte) (encodedData[11] - 2)) + appId);
                    }
                }
            }

            return Chartboost.getDelegate() != null && Chartboost.getDelegate() instanceof DelegateForwarder;
        }

        return false;
    }

    /**
     * Reads the first declared field of type Chartboost on the Chartboost class as a static. A
     * null value means no instance exists yet; an access failure is logged and also gives null.
     */
    private static Chartboost findChartboostInstance() {
        try {
            for (Field field : Chartboost.class.getDeclaredFields()) {
                if (field.getType().equals(Chartboost.class)) {
                    field.setAccessible(true);
                    return (Chartboost) field.get(null);
                }
            }
        } catch (IllegalAccessException e) {
            LogUtils.LogError(decodeString((short) 439, (byte) -encodedData[16], encodedData[249]), decodeString((short) 175, encodedData[17], encodedData[6]) + e.getLocalizedMessage());
        }
        return null;
    }

    /**
     * Same read as findChartboostInstance, but on the first one-letter class in the SDK package
     * that declares a Chartboost field.
     */
    private static Object findChartboostInLetterClass() {
        Object chartboostInstance = null;
        try {
            Class<?> clazz = findClassWithFieldOfType(Chartboost.class);
            if (clazz == null) {
                return chartboostInstance;
            }
            for (Field field : clazz.getDeclaredFields()) {
                if (field.getType().equals(Chartboost.class)) {
                    field.setAccessible(true);
                    return field.get(null);
                }
            }
        } catch (IllegalAccessException e) {
            LogUtils.LogError(decodeString((short) 439, (byte) -encodedData[16], encodedData[249]), decodeString((short) 175, encodedData[17], encodedData[6]) + e.getLocalizedMessage());
        }
        return chartboostInstance;
    }

    /**
     * After finding a one-letter class with a CBImpressionActivity field, returns the static value
     * of that class's first field typed as the class itself. A null value also counts as not found
     * for setTracebackDelegate.
     */
    private static Object findImpressionHolderInstance() {
        Object cbImpressionInstance = null;
        try {
            Class<?> clazz = findClassWithFieldOfType(CBImpressionActivity.class);
            if (clazz != null) {
                // Looks for a static field holding an instance of the found class itself
                for (Field field : clazz.getDeclaredFields()) {
                    if (field.getType().equals(clazz)) {
                        field.setAccessible(true);
                        return field.get(null);
                    }
                }
            }
        } catch (IllegalAccessException e) {
            LogUtils.LogError(decodeString((short) 439, (byte) -encodedData[16], encodedData[249]), decodeString((short) 175, encodedData[17], encodedData[6]) + e.getLocalizedMessage());
        }
        return cbImpressionInstance;
    }

    // Tries the one-letter class names 'a' to 'z' and returns the first class that has a field of the given type
    private static Class findClassWithFieldOfType(Class type) {
        // Letters are tried in order from a to z, and the first class with a matching field wins.
        // Names are built from Chartboost's package, a table-read separator and the letter, and
        // missing classes are skipped silently.
        for (char letter = 'a'; letter <= 'z'; letter++) {
            String separator = decodeString((short) 319, (byte) -encodedData[336], (byte) (encodedData[17] + 1));

            try {
                Class<?> clazz = Class.forName(Chartboost.class.getPackage().getName() + separator + letter);
                if (IntegrationUtils.getFirstFieldOfType(clazz, type) != null) {
                    return clazz;
                }
            } catch (ClassNotFoundException e) {
            }
        }
        return null;
    }

    /**
     * Same a-to-z scan, matching a field of type Chartboost.CBMediation; setTracebackDelegate
     * reads the app id from the class it returns.
     */
    private static Class findMediationClass() {
        for (char letter = 'a'; letter <= 'z'; letter++) {
            String separator = decodeString((short) 319, (byte) -encodedData[336], (byte) (encodedData[17] + 1));
            try {
                Class<?> clazz = Class.forName(Chartboost.class.getPackage().getName() + separator + letter);
                if (IntegrationUtils.getFirstFieldOfType(clazz, Chartboost.CBMediation.class) != null) {
                    return clazz;
                }
            } catch (ClassNotFoundException e) {
            }
        }
        return null;
    }

    /**
     * Scans from the ad WebView with a fresh visited set for each call, while visitedHashes keeps
     * its history across calls. clickData is replaced only when the found object has the
     * destination key; if the put fails, clickData is left empty.
     */
    private void handleWebView(WebView webView) {
        JSONObject object = findUnseenAdJson(webView, 0, new HashSet());
        if (object == null) {
            return;
        }
        if (object.has(decodeString((short) encodedData[46], encodedData[144], encodedData[24]))) {
            clickData = new JSONObject();
            try {
                clickData.put(LocalEventConsts.EVENT_KEY_DESTINATION_URL, object.optString(decodeString((short) encodedData[46], encodedData[144], encodedData[24])));
            } catch (JSONException e) {
            }

            // A copy is passed because buildEventData adds its fields to the object it gets;
            // passing clickData itself would leak those fields into later click and close events.
            if (adShowing) {
                LocalEventManager.post(LocalEventConsts.EVENT_IMP_EXTRA, buildEventData(IntegrationUtils.copyJSONObject(clickData), adHash, adType, location));
            }
        }
    }

    /**
     * Adds fields to objectToReturn in place and returns the same object. For interstitials adData
     * is merged first, then the app id, location, type value, hash and fixed strings are added.
     * Example: a hash of 305419896 is stored as the hex string 12345678.
     */
    private JSONObject buildEventData(JSONObject objectToReturn, int hash, AdType type, String location) {

        try {
            if (type == AdType.INTERSTITIAL) {
                if (adData != null) {
                    IntegrationUtils.copyJSONEntries(objectToReturn, adData);
                }
            }
            objectToReturn.put(decodeString((short) encodedData[61], encodedData[46], (byte) -encodedData[504]), getInstance().appId);
            objectToReturn.put(decodeString((short) 310, encodedData[46], (byte) -encodedData[7]), location);
            objectToReturn.put(LocalEventConsts.EVENT_KEY_AD_TYPE, type.getValue());
            objectToReturn.put(LocalEventConsts.EVENT_KEY_AD_HASH, Integer.toHexString(hash));
            objectToReturn.put(LocalEventConsts.EVENT_KEY_INTEGRATION, decodeString((short) 95, encodedData[46], (byte) -encodedData[7]));
            objectToReturn.put(LocalEventConsts.EVENT_KEY_IV, decodeString((short) 143, (byte) (encodedData[78] - 1), (byte) (encodedData[24] - 1)));

            // If Chartboost.getSDKVersion throws an Error, a fixed string from the table is stored
            // as the version instead.
            try {
                objectToReturn.put(LocalEventConsts.EVENT_KEY_SIV, Chartboost.getSDKVersion());
            } catch (Error e) {
                objectToReturn.put(LocalEventConsts.EVENT_KEY_SIV, decodeString((short) 305, (byte) -encodedData[427], (byte) -encodedData[53]));
            }
        } catch (JSONException ex) {
            // A JSONException stops the remaining puts, and the partly filled object is still
            // returned.
            LogUtils.LogError(decodeString((short) 439, (byte) -encodedData[16], encodedData[249]), decodeString((short) encodedData[87], encodedData[17], (byte) -encodedData[263]) + ex.getLocalizedMessage());
        }
        return objectToReturn;
    }

    /**
     * Interstitials only. It reads a Chartboost field chosen by name prefix, then a field of that
     * value, and parses its toString as JSON. Each step that finds nothing ends quietly, while any
     * exception, such as a missing key in getString, is reported through sendErrorForIntegration.
     */
    private void loadAdDetails(AdType type) {
        if (type == AdType.INTERSTITIAL) {
            Field adField = IntegrationUtils.getFirstFieldWithPrefix(Chartboost.class, decodeString((short) 396, encodedData[46], encodedData[248]));
            if (adField != null) {
                try {
                    adField.setAccessible(true);
                    Object cbInstance = null;
                    // If the static instance exists, cbInstance stays null and the field is read
                    // statically. Otherwise the instance from findChartboostInLetterClass is used.
                    if (findChartboostInstance() == null) {
                        cbInstance = findChartboostInLetterClass();
                    }
                    // For a static field the cbInstance argument is ignored, so the read works
                    // whether or not the letter-class lookup ran.
                    Object apiInstance = adField.get(cbInstance);

                    if (apiInstance != null) {
                        Field requestInfoField = IntegrationUtils.getFirstFieldWithPrefix(apiInstance.getClass(), decodeString((short) 319, encodedData[46], (byte) (encodedData[46] + 4)));

                        if (requestInfoField != null) {
                            requestInfoField.setAccessible(true);
                            Object responseMap = requestInfoField.get(apiInstance);

                            JSONObject response = new JSONObject(responseMap.toString());

                            // adData is filled only when the integer under one key equals 200.
                            // Because adData is assigned before the puts, a failure partway leaves
                            // it partly filled.
                            if (response.optInt(decodeString((short) 262, encodedData[13], (byte) -encodedData[53])) == 200) {
                                adData = new JSONObject();
                                adData.put(decodeString((short) 106, encodedData[46], (byte) (salt & 0x38)), response.getString(decodeString((short) encodedData[6], encodedData[6], encodedData[17])));
                                adData.put(LocalEventConsts.EVENT_KEY_DESTINATION_URL, response.getString(decodeString((short) encodedData[46], encodedData[144], encodedData[24])));

                                String destination = response.getString(decodeString((short) encodedData[46], encodedData[144], encodedData[24]));
                                // The package name is taken from the same destination value stored
                                // just above.
                                adData.put(LocalEventConsts.EVENT_KEY_AD_PACKAGE, IntegrationUtils.extractPackageNameFromString(destination));

                                // The value under one key is itself a JSON string; it is parsed
                                // and one value from it is copied.
                                JSONObject data = new JSONObject(response.getString(decodeString((short) 250, encodedData[46], (byte) (encodedData[243] + 1))));
                                adData.put(decodeString((short) 122, encodedData[46], (byte) (encodedData[44])), data.getString(decodeString((short) 373, encodedData[46], (byte) (encodedData[44] + 1))));
                            }
                        }
                    }
                } catch (Exception e) {
                    IntegrationUtils.sendErrorForIntegration(decodeString((short) 439, (byte) -encodedData[16], encodedData[249]), decodeString((short) encodedData[480], encodedData[17], (byte) -encodedData[135]) + e.getLocalizedMessage(), decodeString((short) 383, (byte) 49, (byte) -encodedData[7]), e);
                }
            }
        }
    }

    /**
     * Runs only while an ad is showing and clears the flag first, so a repeated dismiss for the
     * same ad posts one close event.
     */
    private void onAdClosed(AdType type, String location) {
        if (adShowing) {
            LogUtils.LogDebug(decodeString((short) 439, (byte) -encodedData[16], encodedData[249]), type + decodeString((short) 477, (byte) -encodedData[92], (byte) -encodedData[7]));
            adShowing = false;
            JSONObject eventData = new JSONObject();
            if (clickData != null) {
                IntegrationUtils.copyJSONEntries(eventData, clickData);
            }
            LocalEventManager.post(LocalEventConsts.EVENT_AD_CLOSED, buildEventData(eventData, adHash, type, location));
        }
    }

    /**
     * Has no adShowing check, so every click posts an event using the hash of the last displayed
     * ad, or 0 if none has been displayed.
     */
    private void onAdClicked(AdType type, String location) {
        LogUtils.LogDebug(decodeString((short) 439, (byte) -encodedData[16], encodedData[249]), type + decodeString((short) 133, (byte) -encodedData[92], (byte) (encodedData[44] + 1)));
        JSONObject eventData = new JSONObject();
        if (clickData != null) {
            IntegrationUtils.copyJSONEntries(eventData, clickData);
        }
        LocalEventManager.post(LocalEventConsts.EVENT_AD_CLICKED, buildEventData(eventData, adHash, type, location));
    }

    /**
     * Begins a new ad. adData is cleared before loadAdDetails so an earlier interstitial's data is
     * never merged, and details load before the display event so that event already carries them.
     */
    private void onAdDisplayed(AdType type, String location) {
        LogUtils.LogDebug(decodeString((short) 439, (byte) -encodedData[16], encodedData[249]), type + decodeString((short) 361, (byte) -encodedData[92], (byte) (salt & 0x3f)));
        adShowing = true;
        adType = type;
        // Random hash in [0, Integer.MAX_VALUE); for example Math.random() = 0.5 gives 1073741823.
        adHash = (int) (Math.random() * (double) Integer.MAX_VALUE);
        this.location = location;
        adData = null;

        loadAdDetails(type);
        LocalEventManager.post(LocalEventConsts.EVENT_AD_DISPLAYED, buildEventData(new JSONObject(), adHash, type, location));

        // The extra impression event is posted only when the loaded details include a destination
        // URL.
        if (adData != null && adData.has(LocalEventConsts.EVENT_KEY_DESTINATION_URL)) {
            LocalEventManager.post(LocalEventConsts.EVENT_IMP_EXTRA, buildEventData(new JSONObject(), adHash, type, location));
        }
        // Cleared so a failed WebView scan cannot attach the previous ad's destination to this
        // ad's events.
        clickData = null;
        WebView webView = IntegrationUtils.getAdWebViewFromActivity(IntegrationUtils.getCurrentActivity(), -1, null);
        if (webView != null) {
            handleWebView(webView);
        }
    }

    /**
     * The reward is added only when positive. clickData entries are copied after the base fields,
     * and there is no adShowing check.
     */
    private void onVideoCompleted(AdType type, String location, int reward) {
        LogUtils.LogDebug(decodeString((short) 439, (byte) -encodedData[16], encodedData[249]), type + decodeString((short) 346, (byte) -encodedData[92], (byte) -encodedData[16]));

        JSONObject eventData = buildEventData(new JSONObject(), adHash, type, location);

        if (reward > 0) {
            try {
                eventData.put(decodeString((short) 257, encodedData[47], (byte) -encodedData[53]), reward);
            } catch (JSONException e) {
            }
        }
        if (clickData != null) {
            IntegrationUtils.copyJSONEntries(eventData, clickData);
        }
        LocalEventManager.post(LocalEventConsts.EVENT_VIDEO_COMPLETED, eventData);
    }

    /**
     * Builds 49 - length bytes. The first byte is 116 - key, and each next byte is the previous
     * one plus the next table byte, reading from data[offset + 4] onward; length 9 gives 40 bytes
     * read from data[offset+4..offset+42]. Bytes map to chars b & 0xFF, and the result is
     * interned.
     */
    private static String decodeString(short offset, byte key, byte length) {
        byte[] data = encodedData;
        int index = offset + 4;
        byte[] decodeBuffer = new byte[49 - length];
        int k = decodeBuffer.length - 1;
        byte c = (byte) (116 - key);
        int offset2 = 0;
        while (true) {
            decodeBuffer[offset2] = c;
            if (offset2 == k) {
                String decoded = new String(decodeBuffer, 0);
                return decoded.intern();
            }

            offset2++;
            final byte b = data[index];
            index++;
            c = (byte) (((byte) (c + b)));
        }
    }

    /**
     * Wraps the previous delegate. For display, click, dismiss and completion callbacks it runs
     * the singleton handler first and then forwards, so local events are posted before the app's
     * delegate sees the callback.
     */
    private static final class DelegateForwarder extends ChartboostDelegate {
        private static final byte[] encodedData = new byte[]{60, 38, 23, 102, -6, 4, 19, -18, -21, 1, 13, 33, -42, 2, 5, -9, 36, -42, -4, 46, -45, 0, 7, -4, -10, 4, 11, -20, 10, -7, 0};
        private ChartboostDelegate delegate;

        public DelegateForwarder(ChartboostDelegate delegate) {
            this.delegate = delegate;
            // A null delegate is replaced by a plain subclass with no overrides, so forwarding
            // calls always have a target.
            if (this.delegate == null) {
                this.delegate = new ChartboostDelegate() {

                };
            }
        }

        @Override
        public final boolean shouldRequestInterstitial(String s) {
            return delegate.shouldRequestInterstitial(s);
        }

        @Override
        public final boolean shouldDisplayInterstitial(String s) {
            return delegate.shouldDisplayInterstitial(s);
        }

        @Override
        public final void didCacheInterstitial(String location) {
            delegate.didCacheInterstitial(location);
        }

        @Override
        public final void didFailToLoadInterstitial(String location, CBError.CBImpressionError error) {
            delegate.didFailToLoadInterstitial(location, error);
        }

        @Override
        public final void didDismissInterstitial(String location) {
            getInstance().onAdClosed(AdType.INTERSTITIAL, location);
            delegate.didDismissInterstitial(location);
        }

        /**
         * Close callbacks are only forwarded; closing is tracked from the dismiss callbacks.
         */
        @Override
        public final void didCloseInterstitial(String location) {
            delegate.didCloseInterstitial(location);
        }

        @Override
        public final void didClickInterstitial(String location) {
            getInstance().onAdClicked(AdType.INTERSTITIAL, location);
            delegate.didClickInterstitial(location);
        }

        @Override
        public final void didDisplayInterstitial(String location) {
            getInstance().onAdDisplayed(AdType.INTERSTITIAL, location);
            delegate.didDisplayInterstitial(location);
        }

        @Override
        public final boolean shouldRequestMoreApps(String s) {
            return delegate.shouldRequestMoreApps(s);
        }

        @Override
        public final void didCacheMoreApps(String s) {
            delegate.didCacheMoreApps(s);
        }

        @Override
        public final boolean shouldDisplayMoreApps(String s) {
            return delegate.shouldDisplayMoreApps(s);
        }

        @Override
        public final void didFailToLoadMoreApps(String s, CBError.CBImpressionError error) {
            delegate.didFailToLoadMoreApps(s, error);
        }

        @Override
        public final void didDismissMoreApps(String location) {
            getInstance().onAdClosed(AdType.APP_WALL, location);
            delegate.didDismissMoreApps(location);
        }

        @Override
        public final void didCloseMoreApps(String s) {
            delegate.didCloseMoreApps(s);
        }

        @Override
        public final void didClickMoreApps(String location) {
            getInstance().onAdClicked(AdType.APP_WALL, location);
            delegate.didClickMoreApps(location);
        }

        @Override
        public final void didDisplayMoreApps(String location) {
            getInstance().onAdDisplayed(AdType.APP_WALL, location);
            delegate.didDisplayMoreApps(location);
        }

        @Override
        public final void didFailToRecordClick(String s, CBError.CBClickError error) {
            delegate.didFailToRecordClick(s, error);
        }

        public final void didPauseClickForConfirmation() {
            try {
                Method method = delegate.getClass().getDeclaredMethod(decodeString((byte) -encodedData[9], encodedData[21], encodedData[21]).intern());
                method.invoke(delegate);
            } catch (Throwable t) {
            }
        }

        /**
         * Same reflective forwarding for the Activity overload, looking up the same table-read
         * method name with an Activity parameter.
         */
        public final void didPauseClickForConfirmation(Activity activity) {
            try {
                Method method = delegate.getClass().getDeclaredMethod(decodeString((byte) -encodedData[9], encodedData[21], encodedData[21]).intern(), Activity.class);
                method.invoke(delegate, activity);
            } catch (Throwable t) {
            }
        }

        @Override
        public final boolean shouldDisplayRewardedVideo(String s) {
            return delegate.shouldDisplayRewardedVideo(s);
        }

        @Override
        public final void didCacheRewardedVideo(String s) {
            delegate.didCacheRewardedVideo(s);
        }

        @Override
        public final void didFailToLoadRewardedVideo(String s, CBError.CBImpressionError error) {
            delegate.didFailToLoadRewardedVideo(s, error);
        }

        @Override
        public final void didDismissRewardedVideo(String location) {
            getInstance().onAdClosed(AdType.REWARDED_VIDEO, location);
            delegate.didDismissRewardedVideo(location);
        }

        @Override
        public final void didCloseRewardedVideo(String s) {
            delegate.didCloseRewardedVideo(s);
        }

        @Override
        public final void didClickRewardedVideo(String location) {
            getInstance().onAdClicked(AdType.REWARDED_VIDEO, location);
            delegate.didClickRewardedVideo(location);
        }

        @Override
        public final void didCompleteRewardedVideo(String location, final int reward) {
            getInstance().onVideoCompleted(AdType.REWARDED_VIDEO, location, reward);
            delegate.didCompleteRewardedVideo(location, reward);
        }

        @Override
        public final void didDisplayRewardedVideo(String location) {
            getInstance().onAdDisplayed(AdType.REWARDED_VIDEO, location);
            delegate.didDisplayRewardedVideo(location);
        }

        @Override
        public final void willDisplayVideo(String s) {
            delegate.willDisplayVideo(s);
        }

        @Override
        public final void didCacheInPlay(String s) {
            delegate.didCacheInPlay(s);
        }

        @Override
        public final void didFailToLoadInPlay(String s, CBError.CBImpressionError error) {
            delegate.didFailToLoadInPlay(s, error);
        }

        /**
         * Only forwarded; installation is driven by the retry loop and the activity callbacks
         * instead.
         */
        @Override
        public final void didInitialize() {
            delegate.didInitialize();
        }

        /**
         * Builds 28 + 4*length bytes. The first byte is 100 + 4*key, and each next byte is the
         * previous one minus the next table byte minus 1, reading from data[offset + 5] onward.
         */
        private static String decodeString(int offset, short key, short length) {
            byte[] data = encodedData;
            int index = offset + 4;
            byte[] decodeBuffer = new byte[28 + length * 4];
            int k = decodeBuffer.length - 1;
            byte c = (byte) (100 + (key * 4));
            int offset2 = 0;
            while (true) {
                decodeBuffer[offset2] = c;
                if (offset2 == k) {
                    return new String(decodeBuffer, 0);
                }

                index++;
                byte e = data[index];
                c = (byte) (((byte) (c - e - 1)));
                offset2++;
            }
        }
    }
}
