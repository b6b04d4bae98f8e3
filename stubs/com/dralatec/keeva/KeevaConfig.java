/*
 * Stand-in for the outside key-value store library com.dralatec.keeva (not available): only the
 * members this project calls.
 */
package com.dralatec.keeva;

public final class KeevaConfig {
    /** Log each store operation. */
    public static boolean logDebug = false;

    private KeevaConfig() {
    }
}
