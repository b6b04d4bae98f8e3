/*
 * Stand-in for the Unity Ads SDK (an outside ad SDK): the web view the web app runs in; ads are
 * shown in it. Script calls from native code run on the main thread.
 */
package com.unity3d.ads.webview;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebViewClient;

public class WebView extends android.webkit.WebView {
    public WebView(Context context) {
        super(context);
    }

    public void invokeJavascript(final String script) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                evaluateJavascript(script, null);
            }
        });
    }

    // As for a tapped link: the page's client may take the URL over, else the web view loads it.
    public void followLink(String url) {
        WebViewClient client = getWebViewClient();
        if (client == null || !client.shouldOverrideUrlLoading(this, url)) {
            loadUrl(url);
        }
    }
}
