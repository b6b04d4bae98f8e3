/*
 * Handles the reply to an ad-actions request. On a JSON reply it logs the body and parses it into
 * a list of actions. It then stores the raw body and the current time in the manager's storage,
 * releases the request and passes the actions to the callback. If any of those steps throws, or if
 * a raw HTTP reply arrives instead, it releases the request and reports an error text through the
 * callback. Every path calls finishRequest before the callback.
 */
package com.dralatec.traceback.integration;

import com.dralatec.traceback.LogUtils;
import com.dralatec.traceback.UserAdActionsCallback;

import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.json.JSONObject;

final class AdActionsResponseHandler implements ResponseHandler {
    /**
     * Static state used by decode: baseOffset is subtracted from every character, and seed and
     * stateIndex are rewritten on each call, so concurrent calls share them.
     */
    private static int baseOffset = 96;
    private static int seed = 0;
    private static int stateIndex = 1;
    private AdActionsManager manager;
    private UserAdActionsCallback callback;

    // Decodes an obfuscated string constant.
    private static String decode(int rotation, int offset, String encoded, int length, boolean reversed) {

        int step = seed + 79;
        stateIndex = step % 128;
        if (step % 2 == 0) ;
        char[] source = encoded.toCharArray();
        char[] decoded = new char[length];

        for (int n = 0; n < length; n++) {
            step = seed + 5;
            stateIndex = step % 128;
            if (step % 2 == 0) ;
            // Each output char is the source char plus offset minus baseOffset; with offset 0xb6
            // (182) and baseOffset 96 the net shift is +86.
            decoded[n] = (char) (source[n] + offset);
            decoded[n] = (char) (decoded[n] - baseOffset);
        }

        if (rotation > 0) {
            step = seed + 109;
            stateIndex = step % 128;
            if (step % 2 == 0) ;
            char[] copy = new char[length];
            System.arraycopy(decoded, 0, copy, 0, length);
            // Left-rotates by rotation: with length 5 and rotation 2, "abcde" becomes "cdeab", as
            // the first two chars move to the end and the rest shift to the front.
            System.arraycopy(copy, 0, decoded, length - rotation, rotation);
            System.arraycopy(copy, rotation, decoded, 0, length - rotation);
        }

        char[] result;
        // When reversed is set, the rotated text is emitted back to front, so the rotation is
        // applied before the reversal.
        if (reversed) {
            step = stateIndex + 55;
            seed = step % 128;
            if (step % 2 != 0) ;
            result = new char[length];
            for (int n = 0; n < length; n++) {
                step = seed + 105;
                stateIndex = step % 128;
                result[n] = decoded[length - n - 1];
            }
        } else {
            result = decoded;
        }
        return new String(result);
    }
    AdActionsResponseHandler(AdActionsManager manager, UserAdActionsCallback callback) {
            this.manager = manager;
            this.callback = callback;
        }
        @Override
	    public void onJsonResponse(JSONObject response) {
		    try {
                LogUtils.LogDebug(decode(0X03,0Xb6,""+"",0x10,false).intern(), decode(0x08, 0xc2, "", 0X20,false).intern() + response.toString());
                // Parsing happens before anything is stored, so a reply that fails to parse leaves
                // the stored response and timestamp unchanged.
                ArrayList actions = AdActionsManager.parseAdActions(response);
                manager.getStorage().put(decode(0X05,0xc5,""+"",0XE,false).intern(), response.toString());
                manager.getStorage().put(decode(0X03,0xc9,""+"",0X13,false).intern(), Long.toString(DeviceInfo.getCurrentTimeMillis()));
                // The request is released before the callback runs, so a callback that starts a
                // new request is not blocked by this one.
                AdActionsManager.finishRequest(manager);

                callback.onAdActionsReceived(actions);

            } catch (Exception e) {
                AdActionsManager.finishRequest(manager);
                String err = decode(0x02, 0xC0, "", 0x24, true).intern() + e.getLocalizedMessage();
                LogUtils.LogError(decode(0X03, 0Xb6, "", 0x10, false).intern(), err);
                callback.onAdActionsFailed(err);
            }
	    }

        @Override
	    public void onHttpResponse(HttpResponse response) {

		    AdActionsManager.finishRequest(manager);
            // A null response is reported with status -1 instead of dereferencing it.
            int code = response == null ? -1 : response.getStatusLine().getStatusCode();
            String errorMsg = decode(0x1C, 0xC0, "", 0x24, true).intern() + code;
            LogUtils.LogError(decode(0X03,0Xb6,""+"",0x10,false).intern(), errorMsg);
            callback.onAdActionsFailed(errorMsg);
	    }
    }
