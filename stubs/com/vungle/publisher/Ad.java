/*
 * Stand-in for the Vungle SDK (an outside ad SDK): one ad to play. Without an ad server the app or
 * test builds it from what a server would have sent.
 */
package com.vungle.publisher;

public final class Ad {
    private final String callToActionUrl;

    public Ad(String callToActionUrl) {
        this.callToActionUrl = callToActionUrl;
    }

    public String getCallToActionUrl() {
        return callToActionUrl;
    }
}
