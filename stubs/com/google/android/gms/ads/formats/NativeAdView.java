// Stand-in for the outside Google Mobile Ads SDK (pre-v20 API), written from this project's callers:
// not the vendor's code. The base of the native ad views: a FrameLayout holding the app's asset
// views and the ad's assets as the app hands them (there is no server).
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.widget.FrameLayout;

import org.json.JSONObject;

public abstract class NativeAdView extends FrameLayout {
    private JSONObject nativeAdAssets;

    public NativeAdView(Context context) {
        super(context);
    }

    public void setNativeAd(JSONObject nativeAdAssets) {
        this.nativeAdAssets = nativeAdAssets;
    }
}
