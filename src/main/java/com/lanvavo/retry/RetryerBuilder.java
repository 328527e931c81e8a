/*
 * Collects the settings for a Retryer and builds one. If nothing is set, it makes one attempt,
 * with no error handler and no delay. Each setter returns the builder, so calls can be chained.
 */
package com.lanvavo.retry;

public class RetryerBuilder<T> {
  private int maxAttempts = 1;
  private ErrorHandler errorHandler;
  private long retryDelay;

  public RetryerBuilder<T> withMaxAttempts(int maxAttempts) {
    this.maxAttempts = maxAttempts;
    return this;
  }

  public RetryerBuilder<T> withErrorHandler(ErrorHandler errorHandler) {
    this.errorHandler = errorHandler;
    return this;
  }

  public RetryerBuilder<T> withRetryDelay(long retryDelayMillis) {
    this.retryDelay = retryDelayMillis;
    return this;
  }

  public Retryer<T> build() {
    return new Retryer<>(maxAttempts, errorHandler, retryDelay);
  }
}
