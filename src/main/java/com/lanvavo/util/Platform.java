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
    // This is only a request, and the VM may ignore it.
    System.gc();
  }

  /**
   * Whether the program runs on a phone (Android's VM), where queries read smaller pages.
   */
  public static boolean isMobile() {
    // Android's runtimes report "Dalvik" as java.vm.name.
    return "Dalvik".equals(System.getProperty("java.vm.name"));
  }

  /**
   * Whether signatures of data blocks go unchecked: set with the system property
   * {@code lanvavo.skipVerification=true}, for diagnosing data that no longer verifies.
   */
  public static boolean isSkipVerification() {
    // True only for the value "true" in any case. An unset property keeps verification on.
    return Boolean.getBoolean("lanvavo.skipVerification");
  }
}
