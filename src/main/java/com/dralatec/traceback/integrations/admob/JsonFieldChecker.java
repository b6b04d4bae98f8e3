/*
 * Accepts a reflected field only when it is declared as JSONObject, holds a non-null value, and
 * that object has a non-empty string under a four-character key built at run time from a byte
 * table. findAdJson uses it to recognise the ad JSON inside a native ad view.
 */
package com.dralatec.traceback.integrations.admob;

import android.text.TextUtils;

import com.dralatec.traceback.IntegrationUtils;

import org.json.JSONObject;

final class JsonFieldChecker implements IntegrationUtils.ObjectFieldChecker {
    private static final byte[] encodedKey = {126, 68, 85, -109, -8, 6, 8};

    @Override
    public final boolean check(IntegrationUtils.ObjectField objectField) {
        // The declared type must equal JSONObject exactly, so a field declared as a subclass or as
        // Object is rejected.
        if (! objectField.getField().getType().equals(JSONObject.class)) {
            return false;
        }
        if (objectField.getValue() == null) {
            return false;
        }
        JSONObject jsonObj = (JSONObject) objectField.getValue();
        byte[] table = encodedKey;
        int length = 4;
        byte[] decoded = new byte[length];
        int value = 116;
        int index = 3;
        int pos = 0;
        // Builds the lookup key from the encoded table
        while (true) {
            decoded[pos] = (byte) value;
            index++;
            if (pos == length - 1) {
                break;
            }
            pos++;
            // Each later character is the previous one minus the next table byte minus 3. Reading
            // starts at table index 4 because index is raised before use.
            value = value - table[index] - 3;
        }
        // optString gives an empty string for a missing key, so a missing key and an empty value
        // both reject the field.
        return TextUtils.isEmpty(jsonObj.optString(new String(decoded, 0).intern())) ? false : true;
    }
}
