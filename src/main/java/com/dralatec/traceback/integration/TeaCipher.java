/*
 * Reverses TEA-style encryption in place on the two-char block k, using 16 rounds, key chars p, q,
 * r and s, and 16-bit wrapping arithmetic.
 */
package com.dralatec.traceback.integration;

public final class TeaCipher {

	public static void decipher(char[] k, char p, char q, char r, char s)
    {
        char sum = '\ue370';
        for (int i = 0; i < 16; i++) {
            k[1] -= (k[0] + sum) ^ ((k[0] << 4) + r) ^ ((k[0] >>> 5) + s);
            k[0] -= (k[1] + sum) ^ ((k[1] << 4) + p) ^ ((k[1] >>> 5) + q);
            sum -= 40503;
        }
    }
}
