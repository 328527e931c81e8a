package com.lanvavo.backend.database;

import com.lanvavo.protocol.CommonProtos;

/**
 * One data block of the newest live version of a file, with its sizes.
 */
public final class FileSizeEntry {
  /**
   * Final and package-visible: read directly within the package and never changed after
   * construction.
   */
  final CommonProtos.DataBlockID dataBlockId;
  final int dataBlockSize;
  final long unprocessedSize;
  final long version;

  FileSizeEntry(CommonProtos.DataBlockID dataBlockId, int dataBlockSize, long unprocessedSize, long version) {
    this.dataBlockId = dataBlockId;
    this.dataBlockSize = dataBlockSize;
    this.unprocessedSize = unprocessedSize;
    this.version = version;
  }
}
