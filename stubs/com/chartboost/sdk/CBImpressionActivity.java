/*
 * Stand-in for the Chartboost SDK (an outside ad SDK): the activity an impression is shown in (a web
 * view, empty: no network). An app or test drives what the user does; each step is reported to the
 * delegate through Chartboost.
 */
package com.chartboost.sdk;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

public class CBImpressionActivity extends Activity {
    static final String EXTRA_TYPE = "com.chartboost.sdk.impression.type";
    static final String EXTRA_LOCATION = "com.chartboost.sdk.impression.location";

    private String impressionType;
    private String location;
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        impressionType = getIntent().getStringExtra(EXTRA_TYPE);
        location = getIntent().getStringExtra(EXTRA_LOCATION);
        webView = new WebView(this);
        setContentView(webView);
    }

    /** The impression appears on screen. */
    public void showAd() {
        Chartboost.impressionDisplayed(impressionType, location);
    }

    /** The user taps the impression. */
    public void clickAd() {
        Chartboost.impressionClicked(impressionType, location);
    }

    /** A rewarded video played to its end; reward is what the publisher set for the location. */
    public void completeVideo(int reward) {
        if (Chartboost.REWARDED_VIDEO.equals(impressionType)) {
            Chartboost.videoCompleted(location, reward);
        }
    }

    /** The user closes the impression. */
    public void closeAd() {
        Chartboost.impressionClosed(impressionType, location);
        finish();
    }
}
