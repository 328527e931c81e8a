package com.lanvavo.util;

/**
 * Facts about how this program is installed.
 */
public final class PlatformUtils {
  private PlatformUtils() {
  }

  /**
   * An install is persistent unless started with -Dlanvavo.persistentInstall=false, for example
   * from a medium whose data does not survive a restart.
   */
  public static boolean isPersistentInstall() {
    // Unset means true. Any value other than "true" in any case, even "yes", means false.
    return Boolean.parseBoolean(System.getProperty("lanvavo.persistentInstall", "true"));
  }
}
