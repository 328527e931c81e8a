/*
 * Extracts a FileVersionKey from a block's FileDataBlockID, so blocks that share backup time, path
 * and node map to equal keys and group into one version.
 */
package com.lanvavo.backend.database;

import com.lanvavo.protocol.ServerAndClientProtos;
import com.google.common.base.Function;

/**
 * The file version a block belongs to.
 */
class FileVersionKeyFunction implements Function<ServerAndClientProtos.FileDataBlock, FileVersionKey> {
  @Override
  public FileVersionKey apply(ServerAndClientProtos.FileDataBlock block) {
    ServerAndClientProtos.FileDataBlockID id = block.getId();
    return new FileVersionKey(id.getRelativeFileBackupTime(), id.getFilePath(), id.getNodeId());
  }
}
