/*
 * Counters of a CacheConnectionFactory's HTTP cache: requests made through it, those that went to
 * the network, and those answered from the cache.
 */
package me.lorlato.internal.http;

import okhttp3.Cache;

public class CacheStats {

  private final Cache cache;

  CacheStats(Cache pCache) {
    cache = pCache;
  }

  public int getRequestCount() {
    return cache.requestCount();
  }

  public int getNetworkCount() {
    return cache.networkCount();
  }

  public int getHitCount() {
    return cache.hitCount();
  }
}
