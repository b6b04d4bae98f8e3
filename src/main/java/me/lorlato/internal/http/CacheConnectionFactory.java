/*
 * Opens HttpURLConnections that go through one on-disk HTTP cache. A response fetched once with a
 * cacheable header is kept, so a later request with "Cache-Control: only-if-cached" is answered
 * from the cache; one never fetched gets 504 and no body.
 */
package me.lorlato.internal.http;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;

import okhttp3.Cache;
import okhttp3.OkHttpClient;
import okhttp3.OkUrlFactory;

public class CacheConnectionFactory {

  private final Cache cache;
  private final OkUrlFactory factory;

  public CacheConnectionFactory(File pDirectory, long pMaxSize) {
    cache = new Cache(pDirectory, pMaxSize);
    factory = new OkUrlFactory(new OkHttpClient.Builder().cache(cache).build());
  }

  public HttpURLConnection createConnection(URL pUrl) {
    return factory.open(pUrl);
  }

  public CacheStats getStats() {
    return new CacheStats(cache);
  }
}
