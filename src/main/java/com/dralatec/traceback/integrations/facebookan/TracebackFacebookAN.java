/*
 * Public entry point whose initialize creates the shared Facebook ad-info helper once through
 * FacebookAdInfo.setUp; repeat calls do nothing.
 */
package com.dralatec.traceback.integrations.facebookan;

public final class TracebackFacebookAN {
    public static final String INTEGRATION_VERSION = "2.0.0";

    static {
        byte[] bytes = {95, -57, 71, -112, 3, -3, 1, -3};
    }

    public static void initialize() {
        FacebookAdInfo.setUp();
    }
}
