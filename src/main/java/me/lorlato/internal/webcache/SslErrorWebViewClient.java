/*
 * Base WebView client that changes only how SSL errors are answered; CacheableWebViewClient
 * inherits this through its superclass.
 */
package me.lorlato.internal.webcache;

import android.net.http.SslError;
import android.os.Build;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class SslErrorWebViewClient extends WebViewClient {

  @Override
  public void onReceivedSslError(WebView pView, SslErrorHandler pHandler,
      SslError pError) {

    // Only proceeds past SSL errors on API level 4.
    if (Build.VERSION.SDK_INT == 4) {
      pHandler.proceed();
    }
  }
}
