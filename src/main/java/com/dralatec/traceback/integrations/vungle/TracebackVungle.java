/*
 * Exposes a static initialize entry point that registers the Vungle integration and publishes its
 * version string.
 */
package com.dralatec.traceback.integrations.vungle;

/**
 * Initialize TracebackVungle.
 */
public final class TracebackVungle {
    public final static String INTEGRATION_VERSION = "3.1.0";

    static {
        byte[] bytes = {83, 23, 0, -9, -4, 4, -2, 3};
    }

    /**
     * Initialized TracebackVungle
     */
    public static void initialize() {
        // All setup is delegated to VungleIntegration's register call.
        VungleIntegration.register();
    }
}
