/*
 * Gathers install-attribution data and hands it to AdActionsManager.trackEvent under a fixed event
 * name. scheduleAttributionCapture posts two tasks to the main looper. The first swaps the
 * conversion listener held inside the AppsFlyerLib singleton for a ConversionListenerWrapper that
 * forwards every callback. The second is delayed and, once the swap has set listenerRegistered,
 * retries loadAttributionData every 5 seconds. Attribution comes either from the install referrer,
 * parsed into key/value pairs, or from a JSON string kept in SharedPreferences. Either the wrapper
 * or the retry task sets the shared sentInstallData flag after tracking, which stops further
 * retries.
 */
package com.dralatec.traceback.integration;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Handler;
import android.os.Looper;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.appsflyer.AppsFlyerProperties;
import com.dralatec.traceback.IntegrationUtils;
import com.dralatec.traceback.LogUtils;
import com.dralatec.traceback.SafeRunnable;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class AttributionManager {

    /**
     * Mixed into every character by decodeString, scaled by the character's index.
     */
    private static long cipherKey = 1907052207182633865L;

    /**
     * decodeString reads one slice of this array per call, starting at its offset argument.
     */
    private static char[] cipherData = {};

	// number of attempts made to load the install data
    private static int retryCount = 0;
	
    /**
     * The retry task only tries to track while this is true; if it is still false at the first
     * run, no retry is posted.
     */
    private static boolean listenerRegistered = false;
    
	/**
	 * Once true, the retry task skips tracking; the wrapper callback tracks regardless of it.
	 */
	private static boolean sentInstallData = false;
	
    /**
     * Prefers the referrer when it is non-empty and contains a marker substring, otherwise falls
     * back to JSON stored in private preferences. The bare RuntimeException thrown when neither
     * source has data is what the retry task treats as not ready yet.
     */
    static HashMap loadAttributionData(final Context context) throws RuntimeException {
        SharedPreferences prefs = context.getSharedPreferences(decodeString(93, '\0', 14).intern(), Context.MODE_PRIVATE);
        final String referrer = AppsFlyerProperties.getInstance().getReferrer(context);

        if (referrer != null && referrer.length() > 0 && referrer.contains(decodeString(107, '\u5700', 9).intern())) {
            return parseReferrer(context, referrer);
        } else {
            final String storedData = prefs.getString(decodeString(116, '\0', 13).intern(), null);
            if (storedData != null && storedData.length()>0) {
                return parseJsonToMap(storedData);
            } else {
                throw new RuntimeException();
            }
        }
    }
    
	/**
	 * A null UID from fetchAppsFlyerUid makes JSONObject.put remove the key rather than store a
	 * value; a JSONException is only logged.
	 */
	public static void putAppsFlyerUid(Context context, JSONObject obj) {
		try {
			obj.put(decodeString(0, '\0', 3).intern(), fetchAppsFlyerUid(context));
		} catch (JSONException e) {
			LogUtils.LogError(decodeString(3, '\0', 27).intern(),
					decodeString(30, '\u54e2', 27).intern(), e);
		}
	}
	
	/**
	 * Any Throwable from AppsFlyer is reported through IntegrationUtils and turned into a null
	 * result.
	 */
	private static String fetchAppsFlyerUid(Context context) {
		try {
            return AppsFlyerLib.getInstance().getAppsFlyerUID(context);
		} catch (Throwable th) {
			IntegrationUtils.sendErrorForIntegration(decodeString(3, '\0', 27).intern(),
					decodeString(57, '\0', 27).intern(), decodeString(84, '\u81f9', 9).intern(), th);
		}
		return null;
	}
    
    public static void scheduleAttributionCapture(final Context context) {
    	
		// wrap the conversion listener currently set on AppsFlyerLib, found by reflection
		new Handler(Looper.getMainLooper()).post(
			new SafeRunnable() {
				@Override
				public void safeRun() {
					try {
						// Finds, by reflection, the first field of AppsFlyerLib whose type is
						// AppsFlyerConversionListener.
						Field listenerField = IntegrationUtils.getFirstFieldOfType(AppsFlyerLib.getInstance(),
																		AppsFlyerConversionListener.class);
			    		// Lets the read below succeed even when the field is not public.
			    		listenerField.setAccessible(true);
			    		AppsFlyerConversionListener listener = (AppsFlyerConversionListener) listenerField.get(AppsFlyerLib.getInstance());
			    		// Skips wrapping when a wrapper is already installed, so repeated
			    		// scheduling does not nest wrappers; the current listener, possibly null,
			    		// becomes the wrapper's delegate.
			    		if (!(listener instanceof ConversionListenerWrapper)) {
			    			AppsFlyerLib.getInstance().registerConversionListener(
			    					context, new ConversionListenerWrapper(listener));
			    		}
			    		// Also set when an existing wrapper was found, since that wrapper already
			    		// routes install data.
			    		listenerRegistered = true;
			    	} catch (Throwable th) {
			    		IntegrationUtils.sendErrorForIntegration(decodeString(3, '\0', 27).intern(),
			    				decodeString(228, '\u56b6', 28).intern(),
			    				decodeString(84, '\u81f9', 9).intern(), th);
			    	}
				}
			}
		);

    	// retry loading and sending the install data every 5 sec, up to 20 attempts.
    	new Handler(Looper.getMainLooper()).postDelayed(
    		new SafeRunnable() {
	    		@Override
				public void safeRun() {
					if (listenerRegistered && !sentInstallData) {
				    	try {
				    		// Attempts are counted before trying, so at most 20 run: after the
				    		// 20th failure retryCount is 20 and the check below posts nothing
				    		// more.
				    		retryCount += 1;
				    		AdActionsManager.getInstance().trackEvent(
				    				decodeString(226, '\0', 2).intern(),
				    				loadAttributionData(context),
				    				fetchAppsFlyerUid(AdActionsManager.getInstance().getContext()));
				    		// Reached only when loading and tracking both return normally.
				    		sentInstallData = true;
				    	} catch (Exception e) {
				    		// Only RuntimeExceptions are retried, including the one thrown when no
				    		// data exists yet. new Handler() binds to the current thread's looper,
				    		// here the main looper this task runs on.
				    		if (e instanceof RuntimeException && retryCount < 20) {
				    			new Handler().postDelayed(this, 5000);
				    		}
				    	}
					}
				}
    		}, 5000
    	);
    }

    // decodes an obfuscated string literal
    private static String decodeString(int offset, char key, int length) {
        char[] chars = new char[length];
        for (int idx = 0; idx < length; idx++) {
            // Each output character is the source character XORed with idx times cipherKey and
            // with key, truncated to 16 bits.
            chars[idx] = (char) (int) (cipherData[offset + idx] ^ idx * cipherKey ^ key);
        }
        return new String(chars);
    }

    /**
     * Forwards every AppsFlyer callback to the listener it replaced, and also tracks the install
     * event when conversion data arrives.
     */
    static final class ConversionListenerWrapper implements AppsFlyerConversionListener {

    	private AppsFlyerConversionListener orig;

        ConversionListenerWrapper(AppsFlyerConversionListener listener) {
    		this.orig = listener;
    	}

		/**
		 * Tracking happens first, so the event is sent even if the delegate throws.
		 */
		@Override
    	public final void onInstallConversionDataLoaded(Map<String, String> data) {
			// call track even before the listener is called.
			AdActionsManager.getInstance().trackEvent(decodeString(226, '\0', 2).intern(),
    				data, fetchAppsFlyerUid(AdActionsManager.getInstance().getContext()));
			sentInstallData = true;

    		if (orig != null) {
    			orig.onInstallConversionDataLoaded(data);
    		}
    	}

    	@Override
		public final void onInstallConversionFailure(String error) {
			// orig is null when no listener was set before wrapping, in which case callbacks are
			// dropped.
			if (orig != null) {
				orig.onInstallConversionFailure(error);
			}
    	}

    	@Override
		public final void onAppOpenAttribution(Map<String, String> data) {
			if (orig != null) {
				orig.onAppOpenAttribution(data);
			}
    	}

    	@Override
		public final void onAttributionFailure(String errorMessage) {
			if (orig != null) {
				orig.onAttributionFailure(errorMessage);
			}
    	}
    }

    private static LinkedHashMap parseReferrer(Context context, final String sReferrer) {
        LinkedHashMap rv = new LinkedHashMap();
        boolean isInstallTime = false;
        // Parameters are split on one separator, then each one at the first occurrence of another,
        // so any further separators stay inside the value.
        String[] sParams = sReferrer.split(decodeString(129, '\0', 1).intern());
        for(String sParamTuple : sParams) {
            String key;
            String value;
            int delim = sParamTuple.indexOf(decodeString(130, '\0', 1).intern());
            // A tuple that starts with the separator, or lacks it, is used whole as the key.
            if (delim > 0) {
                key = sParamTuple.substring(0, delim);
            } else {
                key = sParamTuple;
            }
            if (!rv.containsKey(key)) {
                // Renames three recognised keys; the third also marks the referrer as carrying an
                // install time.
                if (key.equals(decodeString(131, '\0', 1).intern())) {
                    key = decodeString(132, '\ub62e', 8).intern();
                } else if (key.equals(decodeString(140, '\u5cdc', 3).intern())) {
                    key = decodeString(143, '\0', 12).intern();
                } else if (key.equals(decodeString(155, '\u21fe', 6).intern())) {
                    key = decodeString(161, '\0', 6).intern();
                    isInstallTime = true;
                }
                rv.put(key, new String());
            }
            // A value is kept only if text follows the separator, otherwise the key maps to null;
            // a repeated key overwrites its earlier value.
            if (delim > 0 && sParamTuple.length()>delim+1) {
                value = sParamTuple.substring(delim+1);
            } else {
                value = null;
            }
            rv.put(key, value);
        }

        try {
            // Adds the app's first install time, formatted with a fixed pattern, only when the
            // referrer lacked that key; any failure simply leaves it out.
            if (!rv.containsKey(decodeString(167, '\u6a63', 12).intern())) {
                PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                long firstInstallTime = packageInfo.firstInstallTime;
                SimpleDateFormat af_timeformat = new SimpleDateFormat(decodeString(179, '\u3e6c', 19).intern());
                String installTimeFormatted = af_timeformat.format(new Date(firstInstallTime));
                rv.put(decodeString(167, '\u6a63', 12).intern(), installTimeFormatted);
            }
        } catch (Exception e) {
            // do nothing
        }

        if (!rv.containsKey(decodeString(198, '\u8856', 9).intern())) {
            rv.put(decodeString(198, '\u8856', 9).intern(), decodeString(207, '\0', 11).intern());
        }
        // When the third recognised key was seen, the name the second recognised key is renamed to
        // is removed from the result.
        if (isInstallTime) {
            rv.remove(decodeString(143, '\0', 12).intern());
        }
        return rv;
    }

    /**
     * Copies each top-level JSON entry as a string except one excluded key; a failed parse or read
     * returns null rather than a partial map.
     */
    private static HashMap parseJsonToMap(String jsonString) {
        HashMap outMap = new HashMap();
        try {
            JSONObject jsonObject = new JSONObject(jsonString);

            Iterator<String> keysItr = jsonObject.keys();
            while(keysItr.hasNext()) {
                String key = keysItr.next();
                if (!Arrays.asList(new String[]{decodeString(218, '\0', 8).intern()}).contains(key)) {
                    String value = jsonObject.getString(key);
                    outMap.put(key, value);
                }
            }
        } catch (JSONException e) {
        	return null;
        }
        return outMap;
    }
}
