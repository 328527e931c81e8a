package com.lanvavo.util;

import java.util.Collection;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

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
    // Both ends are included, so isInRange(5, 5, 5) is true.
    return value >= min && value <= max;
  }

  /**
   * Whether a time in epoch millis lies more than ageMillis in the past.
   */
  public static boolean isOlderThan(long timeMillis, long ageMillis) {
    // The comparison is strict: a time exactly ageMillis ago is not older, and a future time never
    // is.
    return System.currentTimeMillis() - timeMillis > ageMillis;
  }

  /**
   * Sleeps without throwing; an interruption ends the sleep and stays set on the thread.
   */
  public static void sleep(long millis) {
    try {
      Thread.sleep(millis);
    } catch (InterruptedException e) {
      // The flag is restored so callers further up can still see the interrupt.
      Thread.currentThread().interrupt();
    }
  }

  /**
   * Holds the current thread for a while, as {@link #sleep(long)}.
   */
  public static void pause(long millis) {
    sleep(millis);
  }

  public static boolean isEmpty(Collection<?> collection) {
    return collection == null || collection.isEmpty();
  }

  public static boolean isNullOrEmpty(Collection<?> collection) {
    return isEmpty(collection);
  }

  /**
   * This is shared by every thread and holds the largest timestamp issued or observed.
   */
  private static final AtomicLong lastTimestamp = new AtomicLong();

  /**
   * A local timestamp in epoch millis, larger than every one issued or observed before, so it
   * runs ahead of the clock when called faster than once a millisecond.
   */
  public static long newTimestamp() {
    long now = currentTime();
    // The update is atomic, so no two callers get the same value. With the clock at 1000 and last
    // at 1000, calls give 1001, then 1002.
    return lastTimestamp.updateAndGet(last -> Math.max(now, last + 1));
  }

  /**
   * Makes later {@link #newTimestamp()} values larger than a timestamp read back from storage.
   */
  public static void observeTimestamp(long timestamp) {
    // This only moves forward, so a smaller stored timestamp leaves it as it is.
    lastTimestamp.accumulateAndGet(timestamp, Math::max);
  }

  /**
   * The clock in epoch millis.
   */
  public static long now() {
    return System.currentTimeMillis();
  }

  public static long currentTime() {
    return System.currentTimeMillis();
  }

  public static long currentTimeMillis() {
    return System.currentTimeMillis();
  }

  public static long millisToNanos(long millis) {
    return TimeUnit.MILLISECONDS.toNanos(millis);
  }

  /**
   * Milliseconds passed since a {@link System#nanoTime()} value.
   */
  public static long elapsedMillis(long startNanos) {
    // Only start values from this JVM's nanoTime make sense here. The result is truncated to whole
    // milliseconds.
    return TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - startNanos);
  }

  /**
   * As {@link #elapsedMillis(long)}.
   */
  public static long millisSince(long startNanos) {
    return elapsedMillis(startNanos);
  }

  /**
   * Lower case independent of the default locale; null stays null.
   */
  public static String toLowerCase(String s) {
    // Locale.ROOT keeps "I" from turning into a dotless "ı" under a Turkish default locale.
    return s == null ? null : s.toLowerCase(Locale.ROOT);
  }

  /**
   * The Java version, the system and the memory use, for error reports.
   */
  public static String getEnvironmentInfo() {
    Runtime runtime = Runtime.getRuntime();
    // Used memory is total minus free. Both figures are truncated to whole MB.
    return "Java " + System.getProperty("java.version") + " on " + System.getProperty("os.name") + " " + System.getProperty("os.arch") + ", memory used "
        + (runtime.totalMemory() - runtime.freeMemory()) / (1024 * 1024) + " MB of " + runtime.maxMemory() / (1024 * 1024) + " MB";
  }
}
