/*
 * Final public wrapper over ChartboostIntegration; initialization and the delegate setting both
 * pass straight to the parent's code.
 */
package com.dralatec.traceback.integrations.chartboost;

import android.content.Context;

public final class TracebackChartboost extends ChartboostIntegration {
    public static final String INTEGRATION_VERSION = "2.0.1";

    static {
        byte[] bytes = {84, 70, 120, -17, 4, -2, 2, -3};
    }

    /**
     * Static, so it hides rather than overrides the parent's initialize.
     */
    public static void initialize(Context context) {
        ChartboostIntegration.initialize(context);
    }

    @Override
    public final boolean setTracebackDelegate(boolean required) {
        return super.setTracebackDelegate(required);
    }
}
