package com.dralatec.traceback.integration;

/**
 * The block step of JsonLayoutListener's string decoder: it transforms four chars in place with the key table.
 * Only its shape is here: the hidden strings are not decoded in this build (the caller's tables are empty),
 * so the step is not rebuilt and refuses to run.
 */
final class CharBlockCipher {

    static void decrypt(char[] block, int[] keys) {
        throw new UnsupportedOperationException();
    }
}
