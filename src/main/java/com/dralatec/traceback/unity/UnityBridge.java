/*
 * Turns JSON strings from the Unity side into native calls: tag lists go to the DralatecTraceback
 * singleton, events go to LocalEventManager, and runNative and initNative use reflection to call a
 * static method of a class named in the JSON. Parse and call failures are caught and logged rather
 * than thrown to the caller. JSON keys, method names and log texts come from decodeString, which
 * rebuilds them from the byte table on every use.
 */
package com.dralatec.traceback.unity;

import android.app.Activity;
import android.text.TextUtils;

import com.dralatec.traceback.LocalEventManager;
import com.dralatec.traceback.LogUtils;
import com.unity3d.player.UnityPlayer;

import java.lang.reflect.Method;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final public class UnityBridge {

	public static void initialize2(Activity activity, String appHashcode, String vendorId) {
		com.dralatec.traceback.DralatecTraceback.getInstance().initialize(activity, appHashcode, vendorId);
	}

	/**
	 * Malformed tag JSON still reaches addTags, as an empty list.
	 */
	public static void addTags2(String jsonTags) {
		com.dralatec.traceback.DralatecTraceback.getInstance().addTags(parseTags(jsonTags));
	}

	public static void removeTags2(String jsonTags) {
		com.dralatec.traceback.DralatecTraceback.getInstance().removeTags(parseTags(jsonTags));
	}

    /**
     * Null or empty input gives an empty list; text that is not a JSON array is logged and also
     * gives an empty list, because the array constructor throws before anything is added.
     */
    private static ArrayList parseTags(String jsonTags) {
        ArrayList tags = new ArrayList();
        if (!TextUtils.isEmpty(jsonTags)) {
            try {
                JSONArray arr = new JSONArray(jsonTags);
                for(int i = 0 ; i < arr.length() ; i++){
                    tags.add(arr.getString(i));
                }
                decodeCounter = (decodeRound + 17) % 128;
            } catch (JSONException e) {
                LogUtils.LogError(decodeString((byte) encodedStrings[27], 265, (byte) encodedStrings[163]),
                        decodeString((byte) (encodedStrings[2] - 1), (short) encodedStrings[64], (byte) encodedStrings[252]) + e.getLocalizedMessage());
            }
        }
        return tags;
    }

	private static int decodeSeed = 0x7a;
	private static int decodeCounter = 0;
	private static int decodeRound = 1;
	private static final byte[] encodedStrings = {
			60, 38, 23, 102, 7, -16, 11, -8, 10, 21, -20, -13, 7, 3, -1, 1, 0, 10, 32, -54, -26, 4, -12, -6, 88,
			-53, -31, 16, -3, -3, 2, 0, -3, -9, -10, 10, -19, -1, 36, -20, -13, 7, 14, -18, 16, -13, -7, -46, -1,
			2, -4, 81, -74, -6, 4, -12, 10, 7, -12, 2, -18, 16, -6, 6, 70, -68, -10, 10, -19, -1, 68, 13, -70,
			-14, -1, 2, -4, 55, 25, -45, -7, 8, 7, -11, 70, -78, 83, -84, 13, -10, 9, 67, -43, -10, 3, 0, 45,
			-71, -13, 2, 1, 76, -67, -17, 8, 4, -4, 1, 54, 13, -70, -14, -1, 2, -4, 55, 25, -46, -1, 2, -4, 81,
			-83, -4, 6, -1, 4, -6, 6, 70, -68, -10, 10, -19, -1, 68, 13, -70, -14, -1, 2, -4, 55, 25, -17, 8,
			4, -4, 1, 68, -72, -9, -6, 83, -74, -6, 4, -12, 83, -75, -10, 3, 0, 51, 25, -17, 8, 4, -4, 1, 68,
			-72, -9, -6, 83, -83, -4, 6, 77, -75, -10, 3, 0, 51, 25, -14, 9, -15, 2, 5, 4, 32, -42, 10, -19,
			-1, 36, -20, -13, 7, -18, 16, -10, -7, 47, -30, -20, 18, -46, -1, 2, -4, 81, -83, 12, -16, 1, 8, 3,
			-18, 12, -6, 6, 70, -85, 18, -7, -13, 82, -77, 2, -11, -2, 57, 25, -88, 13, -12, 11, 71, -80, 12,
			-9, 4, 1, -18, 57, 25, -18, 16, -10, -7, 37, -20, -13, 7, -17, 8, 4, -4, 1, 68, -72, -9, -6, 83,
			-70, -18, 16, -10, -7, 83, -75, -10, 3, 0, 51, 25, -6, 4, -12, 10, 7, -12, 2, -18, 20
	};

	/**
	 * Passes no extra argument, which selects the one-parameter target signature.
	 */
	public static String runNative(String data) {
		return runNativeWithArg(data, null);
	}


    /**
     * The class name, method name and argument object are each read from a key of data. With obj
     * null the method must be declared as taking (JSONObject); otherwise as (JSONObject, Object),
     * receiving obj second. The result is cast to String.
     */
    public static String runNativeWithArg(String data, Object obj) {
        JSONObject jsonData;
        Class<?> classType;
        try {
            jsonData = new JSONObject(data);
            LogUtils.LogDebug(decodeString((byte) encodedStrings[27], 265, (byte) encodedStrings[163]),
                    decodeString((byte) -encodedStrings[187], 113, (byte) (decodeSeed & 0x1c7)) + jsonData
                            + decodeString((byte) encodedStrings[81], (short) -encodedStrings[92], (byte) encodedStrings[16]) + obj);

            classType = Class.forName(jsonData.getString(decodeString((byte) encodedStrings[13], (short) (decodeSeed << 1), (byte) encodedStrings[91])));

            if (obj == null) {
                Method method = classType.getDeclaredMethod(jsonData.getString(decodeString((byte) encodedStrings[21], 274, (byte) encodedStrings[178])), JSONObject.class);
                // The receiver is null, so the target must be static, and getDeclaredMethod only
                // finds methods declared on that class itself, not inherited ones.
                return (String) method.invoke(null, jsonData.getJSONObject(decodeString((byte) encodedStrings[16], (short) ((byte) encodedStrings[16] | 0xec), (byte) -encodedStrings[240])));
            } else {
                decodeRound = (decodeCounter + 119) % 128;
                Method method = classType.getDeclaredMethod(jsonData.getString(decodeString((byte) encodedStrings[21], 274, (byte) encodedStrings[178])), JSONObject.class, Object.class);
                return (String) method.invoke(null, jsonData.getJSONObject(decodeString((byte) encodedStrings[16], (short) ((byte) encodedStrings[16] | 0xec), (byte) -encodedStrings[240])), obj);
            }
        } catch (Exception e) {
            // Bad JSON, a missing key, class or method, an exception inside the target, or a
            // non-String result all end here: logged with the message, stack trace printed, and
            // null returned.
            LogUtils.LogError(decodeString((byte) encodedStrings[27], 265, (byte) encodedStrings[163]), decodeString((byte) (encodedStrings[2] - 1), 161, (byte) encodedStrings[252]) + e.getMessage());
            e.printStackTrace();
        }
        return null;
    }

	public static void initNative(String data) {
		try {
			JSONObject jsonData = new JSONObject(data);
			// Nothing runs unless the class-name key holds a non-empty string; a missing key
			// throws and is caught below.
			if (!TextUtils.isEmpty(jsonData.getString(decodeString((byte) encodedStrings[8], 93, (short) 65)))) {
				LogUtils.LogDebug(decodeString((byte) encodedStrings[27], 265, (byte) encodedStrings[163]),
						decodeString((byte) encodedStrings[27], 134, (byte) (decodeSeed & 0x1c7)) + jsonData);
				Class<?> classType = Class.forName(jsonData.getString(decodeString((byte) encodedStrings[8], 93, (short) 65)));
				try {
					// The method name is fixed rather than read from the JSON. The (JSONObject)
					// signature is tried first; only when the class lacks it does the fallback
					// look for (Activity, JSONObject) and pass UnityPlayer.currentActivity. Any
					// return value is discarded.
					Method method = classType.getDeclaredMethod(decodeString((byte) encodedStrings[21], (short) encodedStrings[16], (byte) ((short) encodedStrings[16] | 0x49)), JSONObject.class);
					method.invoke(null, jsonData.getJSONObject(decodeString((byte) encodedStrings[16], (short) ((byte) encodedStrings[16] | 0xec), (byte) -encodedStrings[240])));
				} catch (NoSuchMethodException ex) {
					Method method = classType.getDeclaredMethod(decodeString((byte) encodedStrings[21], (short) encodedStrings[16], (byte) ((short) encodedStrings[16] | 0x49)), Activity.class, JSONObject.class);
					method.invoke(null, UnityPlayer.currentActivity, jsonData.getJSONObject(decodeString((byte) encodedStrings[16], (short) ((byte) encodedStrings[16] | 0xec), (byte) -encodedStrings[240])));
				}
			}
		} catch (Exception e) {
			// A class with neither signature, like any other failure, ends as one error log line.
			LogUtils.LogError(decodeString((byte) encodedStrings[27], 265, (byte) encodedStrings[163]), decodeString(27, 231, (byte) encodedStrings[252]) + e.getMessage());
		}
	}

	public static void sendEvent(String msg) {
		try {
			JSONObject jsonEvent = new JSONObject(msg);
			LogUtils.LogDebug(decodeString((byte) encodedStrings[27], 265, (byte) encodedStrings[163]),
					decodeString((byte) -encodedStrings[103], (short) ((byte) -encodedStrings[103] + 5), (byte) (decodeSeed & 0x1c7)) + jsonEvent);
			// Both the string key and the object key must be present, or nothing is posted and the
			// error is logged.
			LocalEventManager.post(
					jsonEvent.getString(decodeString((byte) encodedStrings[13], (short) -encodedStrings[205], (byte) (encodedStrings[64] - 1))),
					jsonEvent.getJSONObject(decodeString((byte) encodedStrings[13], (short) -encodedStrings[85], (byte) (encodedStrings[64] - 1))));
		} catch (Exception e) {
			LogUtils.LogError(decodeString((byte) encodedStrings[27], 265, (byte) encodedStrings[163]),
					decodeString((byte) (encodedStrings[18] + 1), 199, (byte) (encodedStrings[38] - 1)) + e.getMessage());
		}
	}

	// Decodes an obfuscated string from encodedStrings.
	private static String decodeString(int lengthOffset, int position, short seed) {
		byte[] description = encodedStrings;
		// Produces lengthOffset + 6 characters, so lengthOffset must be at least -5. The first is
		// seed + 32; each later one is the previous minus the next table entry minus 1, reading
		// from index 278 - position. For example lengthOffset 2 and position 270 give 8 characters
		// built from entries 8 to 14.
		int length = lengthOffset + 6;
		byte[] temp = new byte[length];
		int last = length - 1;
		int index = 277 - position;
		int current = seed + 32;
		int offset = 0;
		while (true) {
			temp[offset] = (byte) current;
			index++;
			if (offset == last) {
				// Interning returns the pooled instance, so repeated calls for the same text share
				// one String.
				return new String(temp, 0).intern();
			}
			offset++;
			current = current - description[index] - 1;
			decodeCounter = (decodeRound + 119) % 128;
		}
	}

}
