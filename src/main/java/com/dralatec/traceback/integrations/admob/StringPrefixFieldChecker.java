/*
 * Accepts a reflected field declared exactly as String whose non-null value starts with a
 * nine-character prefix built at run time from a byte table. findSessionId uses it to locate the
 * session id inside a native ad view.
 */
package com.dralatec.traceback.integrations.admob;

import com.dralatec.traceback.IntegrationUtils;

final class StringPrefixFieldChecker implements IntegrationUtils.ObjectFieldChecker {
    private static int toggle = 1;
    private static final byte[] encodedPrefix = {88, -91, -9, -91, 1, 3, -16, -56, 66, -19, 3, -66};

    @Override
    public final boolean check(IntegrationUtils.ObjectField objectField) {
        // The declared type is compared with equals, so a field declared as Object or CharSequence
        // is rejected even if it holds a String.
        if (! objectField.getField().getType().equals(String.class)) {
            return false;
        }
        if (objectField.getValue() == null) {
            return false;
        }
        String fieldValue = (String) objectField.getValue();
        byte[] table = encodedPrefix;
        int length = 9;
        byte[] decoded = new byte[length];
        int value = 97;
        int index = 4;
        int pos = 0;
        // Builds the expected prefix from the encoded table
        while (true) {
            decoded[pos] = (byte) value;
            if (pos == length - 1) {
                break;
            }
            byte step = table[index];
            pos += 1;
            index += 1;
            // Each following character adds the next table byte plus 4 to the previous one.
            // Reading starts at table index 4, and eight bytes are consumed for the nine
            // characters.
            value = value + step + 4;
        }
        // startsWith rejects an empty value or any value shorter than the prefix.
        if (fieldValue.startsWith(new String(decoded, 0).intern())) {
            return true;
        }
        return false;
    }
}
