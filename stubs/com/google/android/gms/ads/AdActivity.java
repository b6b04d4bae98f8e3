// Stand-in for the outside Google Mobile Ads SDK (pre-v20 API), written from this project's callers:
// not the vendor's code. The full-screen activity that shows an interstitial or a rewarded video:
// a WebView with the markup the app passed (none for a video). A click on the WebView, the end of
// the video (endVideo(), as the player would call it) and the activity finishing are passed to the
// ad that started it. No network.
package com.google.android.gms.ads;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

import java.util.HashMap;

public class AdActivity extends Activity {
    /** Intent extra: the key under which the shown ad waits in this process. */
    public static final String EXTRA_AD_KEY = "standin.ad_key";

    /** What the activity reports to the ad that it shows. */
    public interface ShownAd {
        String getMarkup();

        void onOpened();

        void onClicked();

        void onVideoEnded();

        void onClosed();
    }

    private static final HashMap<Integer, ShownAd> shownAds = new HashMap<>();
    private static int nextKey = 1;

    private ShownAd ad;
    private int adKey;
    private WebView webView;

    /** Starts this activity for the ad; a context that is not an activity starts it in a new task. */
    public static void show(Context context, ShownAd ad) {
        int key;
        synchronized (shownAds) {
            key = nextKey++;
            shownAds.put(key, ad);
        }
        Intent intent = new Intent(context, AdActivity.class).putExtra(EXTRA_AD_KEY, key);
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
            ad = shownAds.get(adKey);
        }
        webView = new WebView(this);
        FrameLayout root = new FrameLayout(this);
        root.addView(webView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setContentView(root);
        if (ad == null) {
            return;
        }
        String markup = ad.getMarkup();
        if (markup != null) {
            webView.loadDataWithBaseURL(null, markup, "text/html", "utf-8", null);
        }
        webView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ad.onClicked();
            }
        });
        if (savedInstanceState == null) {
            ad.onOpened();
        }
    }

    /** The video played to its end. */
    public void endVideo() {
        if (ad != null) {
            ad.onVideoEnded();
        }
    }

    @Override
    protected void onDestroy() {
        if (ad != null && !isChangingConfigurations()) {
            synchronized (shownAds) {
                shownAds.remove(adKey);
            }
            ShownAd closed = ad;
            ad = null;
            closed.onClosed();
        }
        super.onDestroy();
    }
}
