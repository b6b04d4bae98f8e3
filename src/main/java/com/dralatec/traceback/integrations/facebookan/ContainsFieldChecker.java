/*
 * Accepts a field only when it is declared as String and its non-null value contains a
 * five-character substring. The substring is built from the table, starting at 60 and adding entry
 * i + 4 plus 18 for each following char.
 */
package com.dralatec.traceback.integrations.facebookan;

import com.dralatec.traceback.IntegrationUtils;

final class ContainsFieldChecker implements IntegrationUtils.ObjectFieldChecker {

    private static final byte[] encodedSubstring = {94, 108, 42, 34, 26, -6, -25, -19};

    @Override
    public boolean check(IntegrationUtils.ObjectField objectField) {
        if (objectField.getField().getType().equals(String.class)) {
            if (objectField.getValue() == null) {
                return false;
            }

            String value = (String) objectField.getValue();
            byte[] chars = new byte[5];
            int ch = 60;
            for (int i = 0; ; i++) {
                chars[i] = (byte) ch;
                if (i == 4) {
                    break;
                }
                ch = ch + encodedSubstring[i + 4] + 18;
            }
            String substring = new String(chars, 0).intern();
            // Recomputed on every check; the loop reads table entries 4 to 7.
            return value.contains(substring);
        }

        return false;
    }

}
