package com.lanvavo.events;

import com.lanvavo.protocol.CommonProtos;

/**
 * A data block changed; the UI is told which files use it.
 */
public class BlockChangedEvent {

  /**
   * Only the block's id is carried; listeners find the files that use it.
   */
  private final CommonProtos.DataBlockID dataBlockId;

  public BlockChangedEvent(CommonProtos.DataBlockID dataBlockId) {
    this.dataBlockId = dataBlockId;
  }

  public CommonProtos.DataBlockID getDataBlockId() {
    return dataBlockId;
  }
}
