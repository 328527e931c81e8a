package com.lanvavo.cache;

import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;

import java.util.concurrent.TimeUnit;

/**
 * A bounded cache whose entries are dropped a fixed time after they were written. get() loads a
 * missing entry through load(), which subclasses supply; a plain instance only holds what is put.
 */
public class ExpiringCache<K, V> {
  private final Cache<K, V> cache;

  public ExpiringCache(int maxSize, int initialCapacity, long ttlMillis) {
    // Past maxSize entries are evicted before their time; expiry counts from the last put, not the
    // last read.
    cache = CacheBuilder.newBuilder().maximumSize(maxSize).initialCapacity(initialCapacity).expireAfterWrite(ttlMillis, TimeUnit.MILLISECONDS).build();
  }

  /**
   * Loads the value of a missing key; null means there is none, and nothing is cached.
   */
  protected V load(K key) throws Exception {
    return null;
  }

  public V get(K key) throws Exception {
    V value = cache.getIfPresent(key);
    // Not atomic: concurrent callers missing the same key may each call load() and put.
    if (value == null) {
      value = load(key);
      if (value != null) {
        cache.put(key, value);
      }
    }
    return value;
  }

  public V getIfPresent(K key) {
    return cache.getIfPresent(key);
  }

  public void put(K key, V value) {
    cache.put(key, value);
  }

  public void invalidate(K key) {
    cache.invalidate(key);
  }

  public void clear() {
    cache.invalidateAll();
  }
}
