package com.lanvavo.events;

import com.lanvavo.protocol.CommonProtos;

/**
 * Asks for a data block that a file version waits on to be uploaded.
 */
public class DataBlockUploadEvent {

  private final CommonProtos.DataBlockID dataBlockId;
  private final boolean urgent;

  /**
   * Both fields are set once here and never change.
   */
  public DataBlockUploadEvent(CommonProtos.DataBlockID dataBlockId, boolean urgent) {
    this.dataBlockId = dataBlockId;
    this.urgent = urgent;
  }
}
