/*
 * Stand-in for the AppLovin SDK (an outside ad SDK): its entry class. The project's code names only
 * the class itself; this stand-in loads no ads (no network), so it holds nothing.
 */
package com.applovin.sdk;

public final class AppLovinSdk {
    private AppLovinSdk() {
    }
}
