/*
 * Predicate over grouped version lists that keeps only the version whose relative backup time
 * equals the value given at construction.
 */
package com.lanvavo.backend.database;

import com.lanvavo.protocol.ServerAndClientProtos;
import com.google.common.base.Predicate;

/**
 * Accepts only the version with the given backup time.
 */
class VersionAtFilter implements Predicate<ServerAndClientProtos.FileDataBlockList> {
  private final long expectedVersionTimestamp;

  VersionAtFilter(FileDataBlockDatabase db, long expectedVersionTimestamp) {
    this.expectedVersionTimestamp = expectedVersionTimestamp;
  }

  @Override
  public boolean apply(ServerAndClientProtos.FileDataBlockList version) {
    // Only the first block is compared; ClosableIterator adds at least one block to every list, so
    // index 0 exists there.
    return version.getFileDataBlocks(0).getId().getRelativeFileBackupTime() == expectedVersionTimestamp;
  }
}
