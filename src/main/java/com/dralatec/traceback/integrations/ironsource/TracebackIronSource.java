/*
 * Exposes the IronSource integration's version constant and a static initialize() that only
 * forwards to IronSourceIntegration.install().
 */
package com.dralatec.traceback.integrations.ironsource;

/**
 * See: {@link com.dralatec.traceback.integrations.ironsource.IronSourceIntegration}
 */
public final class TracebackIronSource {
    public static final String INTEGRATION_VERSION = "3.0.0";

    static {
        byte[] bytes = {61, 36, -24, 90, 4, -3, 1, -3};
    }

    /**
     * Initialized TracebackIronSource
     */
    public static void initialize() {
        IronSourceIntegration.install();
    }
}
