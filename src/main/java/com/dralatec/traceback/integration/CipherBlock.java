/*
 * Updates one slot of four-slot value and carry arrays from a product with 32718, with the slots
 * chosen cyclically from i.
 */
package com.dralatec.traceback.integration;

public final class CipherBlock {

  public static void mixBlock(char[] values, char[] carries, int i) {
    char mixed = (char) ((values[i % 4] * 32718 + carries[(i + 2) % 4]) % 65535);
    carries[(i + 3) % 4] = (char) ((values[(i + 3) % 4] * 32718 + carries[(i + 2) % 4]) / 65535);
    values[(i + 3) % 4] = mixed;
  }
}
