package com.dralatec.traceback;

/**
 * Told by the SDK when an ad of an integration is displayed and closed.
 */
public interface AdListener {
    void adDisplayed(String integration, Advertising.AdType adType);

    void adClosed(String integration, Advertising.AdType adType);
}
