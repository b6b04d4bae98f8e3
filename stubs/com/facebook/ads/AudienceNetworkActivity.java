// Stand-in for the outside Facebook Audience Network SDK, written from this project's callers: not the
// vendor's code. The full-screen activity that shows an interstitial: a WebView with the
// markup the app passed. Its intent carries the kind of screen (Type) under this stand-in's own key;
// it keeps the shown InterstitialAd in a field of that type. A click on the WebView and the activity
// finishing are passed to the ad. No network.
package com.facebook.ads;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

import java.util.HashMap;

public class AudienceNetworkActivity extends Activity {
    /** Intent extra: the kind of screen, a Type. */
    public static final String EXTRA_TYPE = "standin.type";
    /** Intent extra: the key under which the shown ad waits in this process. */
    public static final String EXTRA_AD_KEY = "standin.ad_key";

    /** The kinds of screen the activity shows. */
    public enum Type {
        DISPLAY,
        NATIVE,
        VIDEO,
        REWARDED_VIDEO,
        BROWSER
    }

    private static final HashMap<Integer, InterstitialAd> shownAds = new HashMap<>();
    private static int nextKey = 1;

    private InterstitialAd interstitialAd;
    private int adKey;
    private WebView webView;

    static void show(Context context, InterstitialAd ad, Type type, String markup) {
        int key;
        synchronized (shownAds) {
            key = nextKey++;
            shownAds.put(key, ad);
        }
        Intent intent = new Intent(context, AudienceNetworkActivity.class)
                .putExtra(EXTRA_TYPE, type)
                .putExtra(EXTRA_AD_KEY, key)
                .putExtra(Intent.EXTRA_HTML_TEXT, markup);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        adKey = getIntent().getIntExtra(EXTRA_AD_KEY, 0);
        synchronized (shownAds) {
            interstitialAd = shownAds.get(adKey);
        }
        webView = new WebView(this);
        FrameLayout root = new FrameLayout(this);
        root.addView(webView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setContentView(root);
        String markup = getIntent().getStringExtra(Intent.EXTRA_HTML_TEXT);
        if (markup != null) {
            webView.loadDataWithBaseURL(null, markup, "text/html", "utf-8", null);
        }
        if (interstitialAd == null) {
            return;
        }
        webView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                interstitialAd.onClicked();
            }
        });
        if (savedInstanceState == null) {
            interstitialAd.onShown();
        }
    }

    @Override
    protected void onDestroy() {
        if (interstitialAd != null && !isChangingConfigurations()) {
            synchronized (shownAds) {
                shownAds.remove(adKey);
            }
            InterstitialAd dismissed = interstitialAd;
            interstitialAd = null;
            dismissed.onDismissed();
        }
        super.onDestroy();
    }
}
