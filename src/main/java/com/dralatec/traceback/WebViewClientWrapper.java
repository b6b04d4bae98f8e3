package com.dralatec.traceback;

import android.webkit.WebViewClient;

/**
 * A WebViewClient set by the SDK in place of the app's own, which it wraps.
 */
public interface WebViewClientWrapper {
    WebViewClient getWrappedWebViewClient();

    String getTag();
}
