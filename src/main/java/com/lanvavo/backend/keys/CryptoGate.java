package com.lanvavo.backend.keys;

import com.google.inject.Singleton;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Holds back key use until the program start opens the gate.
 */
@Singleton
public class CryptoGate {
  private static final long TIMEOUT_MINUTES = 5;
  private final CountDownLatch ready = new CountDownLatch(1);

  /** Lets key use begin. */
  public void open() {
    ready.countDown();
  }

  /** Waits until the gate is open; fails when that takes too long or the wait is interrupted. */
  public void awaitReady() throws IOException {
    try {
      // On timeout the latch stays closed, so every later call waits up to five minutes again.
      if (!ready.await(TIMEOUT_MINUTES, TimeUnit.MINUTES)) {
        throw new IOException("Crypto is not ready after " + TIMEOUT_MINUTES + " minutes");
      }
    } catch (InterruptedException e) {
      // Catching InterruptedException cleared the interrupt flag; setting it again lets callers
      // further up still see the interrupt.
      Thread.currentThread().interrupt();
      throw new InterruptedIOException("Interrupted while waiting for crypto");
    }
  }
}
