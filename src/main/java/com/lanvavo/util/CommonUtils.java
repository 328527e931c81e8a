package com.lanvavo.util;

/**
 * Small static helpers shared across the backend.
 */
public final class CommonUtils {

  private CommonUtils() {
  }

  public static boolean isNullOrEmpty(String s) {
    return s == null || s.isEmpty();
  }

  public static boolean isEmpty(Object[] array) {
    return array == null || array.length == 0;
  }

  /**
   * Whether min <= value <= max.
   */
  public static boolean isInRange(int value, int min, int max) {
    return value >= min && value <= max;
  }

  /**
   * Whether a time in epoch millis lies more than ageMillis in the past.
   */
  public static boolean isOlderThan(long timeMillis, long ageMillis) {
    return System.currentTimeMillis() - timeMillis > ageMillis;
  }

  /**
   * Sleeps without throwing; an interruption ends the sleep and stays set on the thread.
   */
  public static void sleep(long millis) {
    try {
      Thread.sleep(millis);
    } catch (InterruptedException e) {
      Thread.currentThread().interrupt();
    }
  }

  /**
   * Holds the current thread for a while, as {@link #sleep(long)}.
   */
  public static void pause(long millis) {
    sleep(millis);
  }
}
