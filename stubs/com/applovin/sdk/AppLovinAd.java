/*
 * Stand-in for the AppLovin SDK (an outside ad SDK, not this project's code): a plain ad as the
 * integration reads it. No network, no content of its own.
 */
package com.applovin.sdk;

public interface AppLovinAd {
    long getAdIdNumber();

    AppLovinAdSize getSize();

    AppLovinAdType getType();

    boolean isVideoAd();
}
