package com.lanvavo.util;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

/**
 * Static collection helpers.
 */
public final class CollectionUtils {

  private CollectionUtils() {
  }

  /**
   * A mutable set sized to hold expectedSize elements without growing.
   */
  public static <T> Set<T> newSet(int expectedSize) {
    return Sets.newHashSetWithExpectedSize(expectedSize);
  }

  /**
   * A new immutable set of the elements and one more.
   */
  public static <T> ImmutableSet<T> plus(Set<T> set, T element) {
    // The given set is left unchanged. An element already present leaves the size as it was, and a
    // null element makes the builder throw.
    return ImmutableSet.<T>builder().addAll(set).add(element).build();
  }

  public static int sizeOf(Collection<?> collection) {
    // Null counts as empty.
    return collection == null ? 0 : collection.size();
  }

  /**
   * Puts the default value for every listed key the map lacks, and returns the map.
   */
  public static <K, V> Map<K, V> withDefaults(Map<K, V> map, V defaultValue, K[] keys) {
    for (K key : keys) {
      // A key mapped to null also gets the default, since putIfAbsent treats null as absent. The
      // map is changed in place and must be mutable.
      map.putIfAbsent(key, defaultValue);
    }
    return map;
  }
}
