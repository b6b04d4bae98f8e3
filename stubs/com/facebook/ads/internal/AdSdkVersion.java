// Stand-in for the outside Facebook Audience Network SDK, written from this project's callers: not the
// vendor's code. The SDK's version, one static String (read by type).
package com.facebook.ads.internal;

public final class AdSdkVersion {
    public static final String BUILD_VERSION = "0.0-standin";

    private AdSdkVersion() {
    }
}
