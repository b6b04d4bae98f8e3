/*
 * Turns on WebView database, geolocation, app-cache and DOM storage features only on platform
 * levels that have the matching WebSettings methods. Each public method checks
 * Build.VERSION.SDK_INT and calls a nested class holding the real call. On an older device the
 * call silently does nothing.
 */
package me.lorlato.internal.webui;

import android.annotation.TargetApi;
import android.os.Build;
import android.webkit.WebSettings;

public class WebSettingsCompat {

  public static void setDatabaseEnabled(WebSettings pSettings, boolean pFlag) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR) {
      ApiFiveSettings.setDatabase(pSettings, pFlag);
    }
  }

  public static void setGeolocationEnabled(WebSettings pSettings, boolean pFlag) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR) {
      ApiFiveSettings.setGeolocation(pSettings, pFlag);
    }
  }

  public static void setAppCacheEnabled(WebSettings pSettings, boolean pFlag) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR_MR1) {
      ApiSevenSettings.setAppCache(pSettings, pFlag);
    }
  }

  public static void setDomStorageEnabled(WebSettings pSettings, boolean pFlag) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR_MR1) {
      ApiSevenSettings.setDomStorage(pSettings, pFlag);
    }
  }

  /**
   * A separate class means the level-5 methods are referenced only behind the version check, never
   * by the outer class itself.
   */
  @TargetApi(Build.VERSION_CODES.ECLAIR)
  private static class ApiFiveSettings {

    static void setDatabase(WebSettings pSettings, boolean pFlag) {
      pSettings.setDatabaseEnabled(pFlag);
    }

    static void setGeolocation(WebSettings pSettings, boolean pFlag) {
      pSettings.setGeolocationEnabled(pFlag);
    }
  }

  /**
   * Same isolation for the level-7 methods, reached only when SDK_INT is at least 7.
   */
  @TargetApi(Build.VERSION_CODES.ECLAIR_MR1)
  private static class ApiSevenSettings {

    static void setAppCache(WebSettings pSettings, boolean pFlag) {
      pSettings.setAppCacheEnabled(pFlag);
    }

    static void setDomStorage(WebSettings pSettings, boolean pFlag) {
      pSettings.setDomStorageEnabled(pFlag);
    }
  }
}
