package com.lanvavo.retry;

import java.util.concurrent.Callable;

/**
 * Runs a call up to maxAttempts times, retryDelay ms apart, as long as the error handler (if any)
 * asks for another attempt. The last failure leaves unchecked: a RuntimeException as it is, any
 * other exception wrapped.
 */
public class Retryer<T> {
  private final int maxAttempts;
  private final ErrorHandler errorHandler;
  private final long retryDelay;

  Retryer(int maxAttempts, ErrorHandler errorHandler, long retryDelay) {
    this.maxAttempts = maxAttempts;
    this.errorHandler = errorHandler;
    this.retryDelay = retryDelay;
  }

  public T call(Callable<? extends T> callable) {
    // Attempts count from 1, so a maxAttempts of 1 or less makes one call and never retries.
    for (int attempt = 1; ; attempt++) {
      try {
        return callable.call();
      } catch (Exception e) {
        // The handler is asked only while attempts remain. With no handler, every failure short of
        // the last is retried.
        if (attempt >= maxAttempts || (errorHandler != null && !errorHandler.shouldRetry(e, attempt))) {
          if (e instanceof RuntimeException) {
            throw (RuntimeException) e;
          }
          throw new RuntimeException(e);
        }
      }
      // The delay follows a failed attempt only, never the first call.
      try {
        Thread.sleep(retryDelay);
      } catch (InterruptedException e) {
        // The interrupt flag is restored and retrying stops, so the thread's owner still sees the
        // interrupt.
        Thread.currentThread().interrupt();
        throw new RuntimeException(e);
      }
    }
  }
}
