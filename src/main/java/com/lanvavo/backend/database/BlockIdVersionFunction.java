/*
 * Derives a grouping key from a block: the pair of its DataBlockID and its data block version
 * timestamp, so a keyed reader such as ClosableIterator puts consecutive rows that share both into
 * one list.
 */
package com.lanvavo.backend.database;

import com.lanvavo.protocol.CommonProtos;
import com.lanvavo.protocol.ServerAndClientProtos;
import com.lanvavo.util.BooleanPair;
import com.google.common.base.Function;

/**
 * Groups the rows of one data block by the block's version timestamp.
 */
class BlockIdVersionFunction implements Function<ServerAndClientProtos.FileDataBlock, BooleanPair<CommonProtos.DataBlockID, Long>> {
  BlockIdVersionFunction(FileDataBlockDatabase db) {
  }

  @Override
  public BooleanPair<CommonProtos.DataBlockID, Long> apply(ServerAndClientProtos.FileDataBlock block) {
    // The pair is built fresh on each call, so grouping relies on the pair's equals, not on
    // identity.
    return new BooleanPair<>(block.getId().getDataBlockId(), block.getDataBlockVersionTimestamp());
  }
}
