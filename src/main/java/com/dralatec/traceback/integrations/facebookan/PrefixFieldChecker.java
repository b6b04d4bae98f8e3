/*
 * Accepts a field only when it is declared as String and its non-null value starts with a
 * seven-character prefix. The prefix starts at 102, and each following char subtracts entry i + 4
 * and 19, reading entries 4 to 9.
 */
package com.dralatec.traceback.integrations.facebookan;

import com.dralatec.traceback.IntegrationUtils;

final class PrefixFieldChecker implements IntegrationUtils.ObjectFieldChecker {

    private static final byte[] encodedPrefix = {12, -41, 127, 119, -15, -18, -22, 23, -8, -19};

    @Override
    public boolean check(IntegrationUtils.ObjectField objectField) {
        if (objectField.getField().getType().equals(String.class)) {
            if (objectField.getValue() == null) {
                return false;
            } else {
                String value = (String) objectField.getValue();
                byte[] chars = new byte[7];
                int ch = 102;
                for (int i = 0; ; i++) {
                    chars[i] = (byte) ch;
                    if (i == 6) {
                        break;
                    }
                    ch = (ch - encodedPrefix[i + 4]) - 19;
                }
                String prefix = new String(chars, 0).intern();
                // startsWith on the whole value, so the prefix must appear at index 0.
                return value.startsWith(prefix);
            }
        }

        return false;
    }

}
