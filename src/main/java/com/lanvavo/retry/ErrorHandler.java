package com.lanvavo.retry;

/**
 * Decides, for each failed attempt of a Retryer, whether another attempt is made.
 */
public interface ErrorHandler {
  /**
   * @return true to try again, false to give the failure to the caller.
   */
  boolean shouldRetry(Exception e, int attempt);
}
