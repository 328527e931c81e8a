package com.lanvavo.system;

public final class MemoryProfile {
  /**
   * A JVM allowed less heap than this counts as low on memory.
   */
  private static final long LOW_MEMORY_BYTES = 512L * 1024 * 1024;

  private MemoryProfile() {
  }

  /**
   * For example, a JVM started with -Xmx256m gets lowMemory.
   */
  public static int pick(int normal, int lowMemory) {
    return Runtime.getRuntime().maxMemory() < LOW_MEMORY_BYTES ? lowMemory : normal;
  }
}
