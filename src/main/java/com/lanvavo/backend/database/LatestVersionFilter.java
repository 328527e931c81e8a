package com.lanvavo.backend.database;

import com.lanvavo.protocol.ServerAndClientProtos;
import com.google.common.base.Predicate;

/**
 * Rejects obsolete versions: the latest version of a file is a live one.
 */
class LatestVersionFilter implements Predicate<ServerAndClientProtos.FileDataBlockList> {
  LatestVersionFilter(FileDataBlockDatabase db) {
  }

  @Override
  public boolean apply(ServerAndClientProtos.FileDataBlockList version) {
    // Checks only the first block; a group always holds at least one.
    return !version.getFileDataBlocks(0).getFileVersionIsObsolete();
  }
}
