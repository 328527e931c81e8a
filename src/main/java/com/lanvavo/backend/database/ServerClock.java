package com.lanvavo.backend.database;

import com.google.inject.Inject;
import com.google.inject.Singleton;

/**
 * What the server holds of the local node. The max modification time is the newest row
 * modification time uploaded, kept by MaxUploadedTimeStore (marker file or server). The server
 * time is the point up to which rows count as on the server: rows modified after it are pending.
 * It is never below the max uploaded modification time.
 */
@Singleton
public class ServerClock {
  private final MaxUploadedTimeStore store;
  /**
   * -1 means not yet known; getTime then falls back to the max uploaded time.
   */
  private volatile long time = -1;

  @Inject
  public ServerClock(MaxUploadedTimeStore store) {
    this.store = store;
  }

  public long getTime() {
    // The max uploaded time is the floor: with time 50 and max uploaded 80, this gives 80.
    return Math.max(time, getMaxModificationTime());
  }

  public void setTime(long time) {
    this.time = time;
  }

  public long getMaxModificationTime() {
    return store.getMaxUploadedRowModificationTime();
  }

  public void setMaxModificationTime(long maxModificationTime) {
    store.setMaxUploadedRowModificationTime(maxModificationTime);
  }

  /**
   * Forgets both values and asks the server again.
   */
  public void refresh() {
    time = -1;
    store.reset();
    // Called for its side effect, so that after the reset the value is fetched again.
    store.getMaxUploadedRowModificationTime();
  }
}
