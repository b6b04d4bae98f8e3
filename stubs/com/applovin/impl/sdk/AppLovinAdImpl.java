/*
 * Stand-in for the AppLovin SDK (an outside ad SDK): one ad. Without an ad server the app or test
 * builds it from what a server would have sent: id, size, type, video flag and click-through URL.
 */
package com.applovin.impl.sdk;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdSize;
import com.applovin.sdk.AppLovinAdType;

import org.json.JSONObject;

public final class AppLovinAdImpl implements AppLovinAd {
    private final long adIdNumber;
    private final AppLovinAdSize size;
    private final AppLovinAdType type;
    private final boolean videoAd;
    private final String clickDestinationUrl;
    // The ad server's description of the ad; there is no server here, so it stays null.
    private JSONObject adObject;

    public AppLovinAdImpl(long adIdNumber, AppLovinAdSize size, AppLovinAdType type, boolean videoAd, String clickDestinationUrl) {
        this.adIdNumber = adIdNumber;
        this.size = size;
        this.type = type;
        this.videoAd = videoAd;
        this.clickDestinationUrl = clickDestinationUrl;
    }

    @Override
    public long getAdIdNumber() {
        return adIdNumber;
    }

    @Override
    public AppLovinAdSize getSize() {
        return size;
    }

    @Override
    public AppLovinAdType getType() {
        return type;
    }

    @Override
    public boolean isVideoAd() {
        return videoAd;
    }

    public String getClickDestinationUrl() {
        return clickDestinationUrl;
    }
}
