/*
 * Relays each layout change, together with the JSONObject fixed at construction, to
 * ViewMonitor.handleLayoutChange, and sends any Exception to ErrorReporter.logError with false.
 * decode unpacks ints into chars, runs CharBlockCipher.decrypt on each block of four and trims the
 * result.
 */
package com.dralatec.traceback.integration;

import android.view.View;

import org.json.JSONObject;

final class JsonLayoutListener implements View.OnLayoutChangeListener {

    private JSONObject json;

    JsonLayoutListener(JSONObject json) {
        this.json = json;
    }

    @Override
    public final void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        try {
            ViewMonitor.handleLayoutChange(json, view);
        } catch (Exception e) {
            ErrorReporter.logError(decode(new int[]{}, 28).intern(), decode(new int[]{}, 23).intern(), e, false);
        }
    }

    private static int seed = 1;
    private static int[] keyTable = {};


    // Decodes pairs of packed ints into chars with the key table and keeps the first len chars.
    private static String decode(int[] input, int len) {
        char[] temp = new char[4];
        // Each int yields two chars, so output is twice input's length. len must not exceed that,
        // or the String constructor throws.
        char[] output = new char[input.length * 2];
        int[] keys = keyTable.clone();
        // Ints are taken in pairs, so input needs an even length; a lone trailing int would read
        // past the end.
        for (int i = 0; i < input.length; i += 2) {

            if ((seed + 105) % 2 != 0) { // odd
                // The high and low 16 bits become two chars: 0x00410042 gives 0x0041, then 0x0042.
                temp[0] = (char) (input[i] >>> 16);
                temp[1] = (char) input[i];
                temp[2] = (char) (input[i+1] >>> 16);
                temp[3] = (char) input[i+1];

                CharBlockCipher.decrypt(temp, keys);

                output[i*2] = temp[0];
                output[i*2 + 1] = temp[1];
                output[i*2 + 2] = temp[2];
                output[i*2 + 3] = temp[3];
            }
            else { // even
                temp[0] = (char) (input[i] >>> 16);
                temp[1] = (char) input[i];
                temp[2] = (char) (input[i+1] >>> 16);
                temp[3] = (char) input[i+1];

                CharBlockCipher.decrypt(temp, keys);

                output[i*2] = temp[0];
                output[i*2 + 1] = temp[1];
                output[i*2 + 2] = temp[2];
                output[i*2 + 3] = temp[3];
            }
        }
        return new String(output, 0, len);
    }

}
