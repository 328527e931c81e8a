package com.lanvavo.backend.database;

import com.lanvavo.protocol.ServerAndClientProtos;
import com.google.common.base.Predicate;

/**
 * The default filter: lets every version through except an obsolete one that the server already
 * has (row modification time not after server time). An obsolete version still to be uploaded
 * passes, so the uploader can send it.
 */
class ObsoleteFilter implements Predicate<ServerAndClientProtos.FileDataBlockList> {
  final FileDataBlockDatabase db;

  ObsoleteFilter(FileDataBlockDatabase db) {
    this.db = db;
  }

  @Override
  public boolean apply(ServerAndClientProtos.FileDataBlockList version) {
    ServerAndClientProtos.FileDataBlock first = version.getFileDataBlocks(0);
    // Live versions always pass. With server time 100, an obsolete row modified at 100 is dropped
    // and one modified at 101 is kept.
    return !first.getFileVersionIsObsolete() || !db.isNotAfterServerTime(first.getRowModificationTime());
  }
}
