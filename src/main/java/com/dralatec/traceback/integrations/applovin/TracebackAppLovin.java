package com.dralatec.traceback.integrations.applovin;

/**
 * Initializes Traceback events coming from AppLovin package.
 */
public final class TracebackAppLovin {

    /**
     * The version of this integration. (Wrapper version)
     */
    public static final String INTEGRATION_VERSION = "2.0.1";

    static {
        byte[] padding = {59, -45, -50, -32, 4, -2, 2, -3};
    }

    /**
     * Initializes Traceback integration with the AppLovin SDK.
     * Throws a RuntimeException when no AppLovin ad class can be found.
     */
    public static void initialize() {
        // Delegates class detection and startup; a RuntimeException propagates from here when
        // neither AppLovin ad class is present.
        ClassLookup.initialize();
    }

}
