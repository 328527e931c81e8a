package com.lanvavo.util;

import com.google.common.collect.Sets;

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
}
