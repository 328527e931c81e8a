package com.lanvavo.util;

/**
 * What the program does differently depending on where it runs.
 */
public final class Platform {

  private Platform() {
  }

  /**
   * Called after an OutOfMemoryError was caught: asks the VM to reclaim memory.
   */
  public static void onOutOfMemory() {
    System.gc();
  }
}
