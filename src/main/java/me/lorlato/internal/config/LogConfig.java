/*
 * Build-wide logging switch for the WebView helpers: when true, CacheableWebViewClient logs
 * failed requests and the cache's counters after each interception.
 */
package me.lorlato.internal.config;

public class LogConfig {

  public static final boolean DEBUG = false;
}
