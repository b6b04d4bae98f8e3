package com.dralatec.traceback.integrations.admob;

/**
 * Initializes Traceback events coming from the Google Mobile Ads package.
 */
public final class TracebackAdMob {

    /**
     * Creates the AdMob integration and its native and full-screen trackers once; later calls
     * change nothing.
     */
    public static void initialize() {
        AdMobIntegration.ensureInstance();
    }
}
