// Stand-in for the internal logger of the obfuscated logging library org.f.a, which no registry serves.
package org.f.a;

/**
 * Reports problems of the logging itself on stderr.
 */
public final class j {

  private j() {
  }

  public static void b(String message, Throwable throwable) {
    System.err.println("LOGGER ERROR: " + message);
    if (throwable != null) {
      throwable.printStackTrace();
    }
  }
}
