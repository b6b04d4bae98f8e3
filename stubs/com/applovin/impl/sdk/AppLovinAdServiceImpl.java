/*
 * Stand-in for the AppLovin SDK (an outside ad SDK): the ad service. Only its click-tracking path
 * constant is used; this stand-in makes no requests.
 */
package com.applovin.impl.sdk;

public final class AppLovinAdServiceImpl {
    public static final String URI_TRACK_CLICK_IMMEDIATELY = "click_immediately";

    private AppLovinAdServiceImpl() {
    }
}
