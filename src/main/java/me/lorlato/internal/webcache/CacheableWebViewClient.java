/*
 * Serves WebView resource loads from the HTTP cache alone, never the network. Every instance
 * shares one static connection factory, which setLoader must set before any interception happens.
 * While it is null, every request returns null and the WebView loads the resource itself. A
 * returned response wraps the connection's stream, with MIME type and charset split out of
 * Content-Type.
 */
package me.lorlato.internal.webcache;

import android.annotation.TargetApi;
import android.os.Build;
import android.util.Log;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import me.lorlato.internal.http.CacheConnectionFactory;
import me.lorlato.internal.http.CacheStats;
import me.lorlato.internal.config.LogConfig;

public class CacheableWebViewClient extends SslErrorWebViewClient {

  private static final boolean DEBUG = LogConfig.DEBUG;
  
  /**
   * Shared by all instances, so setLoader replaces it for every client at once.
   */
  private static CacheConnectionFactory loader;

  public static void setLoader(CacheConnectionFactory pLoader) {
    loader = pLoader;
  }

  /**
   * Serves requests from the HTTP cache only; returns null when no response is available.
   */
  @Override
  @TargetApi(Build.VERSION_CODES.HONEYCOMB)
  public WebResourceResponse shouldInterceptRequest(WebView pView, String pUrl) {

    // Stays null on any caught exception, so a cache miss or bad URL falls back to the WebView's
    // own loading.
    WebResourceResponse response = null;
    
    if (null != loader) {
      
      try {
        HttpURLConnection con = loader.createConnection(new URL(pUrl));
        con.addRequestProperty("Cache-Control", "only-if-cached");
        con.connect();

        InputStream is = con.getInputStream();
        String content = con.getContentType();
        // For "text/html; charset=ISO-8859-1" this gives mime "text/html", and the split below has
        // length 2, so encoding becomes "ISO-8859-1". For "image/png" the length is 1 and encoding
        // stays "utf-8". Without a Content-Type header the mime type stays null.
        String mime = null == content ? null : content.split("; charset=")[0];
        String encoding = "utf-8";

        int len = null == content ? 0 : content.split("; charset=").length;
        if (len >= 2) {
          encoding = content.split("; charset=")[1];
        }

        response = new WebResourceResponse(mime, encoding, is);

      } catch (MalformedURLException e) {
        if (LogConfig.DEBUG) {
          Log.e("CacheableWebViewClient", "WebView request failed", e);
        }
      } catch (IOException e) {
        if (LogConfig.DEBUG) {
          Log.e("CacheableWebViewClient", "WebView request failed", e);
        }
      }
      
      if (LogConfig.DEBUG) {
        
        CacheStats stats = loader.getStats();
        
        Log.d("CacheableWebViewClient"
            , "request=" + stats.getRequestCount()
              + " network=" + stats.getNetworkCount()
              + " hit=" + stats.getHitCount()
            );
      }
    }

    return response;
  }
}
