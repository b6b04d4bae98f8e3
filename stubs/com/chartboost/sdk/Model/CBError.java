/*
 * Stand-in for the Chartboost SDK (an outside ad SDK): the errors it reports to its delegate.
 */
package com.chartboost.sdk.Model;

public final class CBError {
    private CBError() {
    }

    public enum CBImpressionError {
        SESSION_NOT_STARTED,
        IMPRESSION_ALREADY_VISIBLE
    }

    public enum CBClickError {
        URI_INVALID
    }
}
