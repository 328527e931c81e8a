package com.lanvavo.backend.settings;

import com.google.inject.Singleton;

/**
 * Whether encryption with the user's passphrase is turned off.
 */
@Singleton
public class CryptoSettings {
  /**
   * Volatile so a change made on one thread is seen by readers on others.
   */
  private volatile boolean disabled;

  public boolean isDisabled() {
    return disabled;
  }

  public void setDisabled(boolean disabled) {
    this.disabled = disabled;
  }
}
