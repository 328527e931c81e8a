// Stand-in for the log entry of the obfuscated logging library org.f.a, which no registry serves.
package org.f.a;

import java.util.Date;

/**
 * One log entry as the writers receive it.
 */
public final class l {

  private final Date date;
  private final Thread thread;
  private final k level;
  private final String message;
  private final Throwable exception;

  l(Date date, Thread thread, k level, String message, Throwable exception) {
    this.date = date;
    this.thread = thread;
    this.level = level;
    this.message = message;
    this.exception = exception;
  }

  /** The time the entry was made. */
  public Date a() {
    return date;
  }

  /** The thread that made the entry. */
  public Thread c() {
    return thread;
  }

  public k i() {
    return level;
  }

  public String j() {
    return message;
  }

  /** The exception, or null. */
  public Throwable k() {
    return exception;
  }
}
