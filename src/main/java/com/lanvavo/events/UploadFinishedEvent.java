package com.lanvavo.events;

/**
 * File versions up to this row modification time were handed to the server.
 */
public class UploadFinishedEvent {

  /**
   * Same unit as the rows' modification times.
   */
  private final long modificationTime;

  public UploadFinishedEvent(long modificationTime) {
    this.modificationTime = modificationTime;
  }

  public long getModificationTime() {
    return modificationTime;
  }
}
