/*
 * Base WebView client that changes only how SSL errors are answered (always cancelled);
 * CacheableWebViewClient inherits this through its superclass.
 */
package me.lorlato.internal.webcache;

import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class SslErrorWebViewClient extends WebViewClient {

  @Override
  public void onReceivedSslError(WebView pView, SslErrorHandler pHandler,
      SslError pError) {

    // Never proceeds past an SSL error: the load is cancelled on every API level.
    pHandler.cancel();
  }
}
