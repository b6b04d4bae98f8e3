/*
 * Exposes the Unity Ads integration's version constant and a static initialize() that only calls
 * UnityAdsIntegration.install().
 */
package com.dralatec.traceback.integrations.unityads;

/**
 * See: UnityAdsIntegration
 */
public final class TracebackUnityAds {
    public static final String INTEGRATION_VERSION = "3.0.1";

    static {
        byte[] bytes = {50, -21, -19, -111, 4, -3, 1, -4};
    }

    /**
     * Initialized TracebackUnityAds
     */
    public static void initialize() {
        UnityAdsIntegration.install();
    }
}
