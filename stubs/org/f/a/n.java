// Stand-in for the static logger of the obfuscated logging library org.f.a, which no registry serves.
package org.f.a;

import org.f.a.d.e;

import java.util.Collections;
import java.util.Date;

/**
 * Static entry points. An entry below the active level is dropped; every other entry goes to each
 * writer of the active configuration.
 */
public final class n {

  private static volatile b_2 configuration = new b_2(k.INFO, Collections.<e>emptyList());

  private n() {
  }

  static void activate(b_2 newConfiguration) {
    configuration = newConfiguration;
  }

  /** Debug. */
  public static void b(String message) {
    log(k.DEBUG, null, message);
  }

  /** Info. */
  public static void c(String message) {
    log(k.INFO, null, message);
  }

  /** Warning. */
  public static void d(String message) {
    log(k.WARNING, null, message);
  }

  /** Error. */
  public static void e(String message) {
    log(k.ERROR, null, message);
  }

  /** Debug with an exception, which may be null. */
  public static void a(Throwable exception, String message) {
    log(k.DEBUG, exception, message);
  }

  /** Info with an exception, which may be null. */
  public static void b(Throwable exception, String message) {
    log(k.INFO, exception, message);
  }

  /** Warning with an exception, which may be null. */
  public static void c(Throwable exception, String message) {
    log(k.WARNING, exception, message);
  }

  /** Error with an exception, which may be null. */
  public static void d(Throwable exception, String message) {
    log(k.ERROR, exception, message);
  }

  private static void log(k level, Throwable exception, String message) {
    b_2 current = configuration;
    if (level.compareTo(current.level) < 0 || current.writers.isEmpty()) {
      return;
    }
    l entry = new l(new Date(), Thread.currentThread(), level, message, exception);
    for (e writer : current.writers) {
      try {
        writer.a(entry);
      } catch (Exception ex) {
        j.b("Failed to write a log entry", ex);
      }
    }
  }
}
