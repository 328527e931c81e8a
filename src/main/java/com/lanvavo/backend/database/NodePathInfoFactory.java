package com.lanvavo.backend.database;

import com.lanvavo.protocol.ClientAPIProtos;
import com.lanvavo.protocol.CommonProtos;

/**
 * Lists every directory, and a file only while the node still has a live version of it (a
 * cached listing may be behind the table).
 */
class NodePathInfoFactory implements PathInfoBuilder {
  final FileDataBlockDatabase db;
  private final CommonProtos.NodeID nodeId;

  NodePathInfoFactory(FileDataBlockDatabase db, CommonProtos.NodeID nodeId) {
    this.db = db;
    this.nodeId = nodeId;
  }

  /**
   * Overridden for the local node, which needs no node ID.
   */
  boolean exists(CommonProtos.FilePath path) throws Exception {
    return db.exists(path, nodeId);
  }

  @Override
  public ClientAPIProtos.FilePathInfo build(CommonProtos.FilePath path, boolean isDirectory) throws Exception {
    // Directories are listed without a lookup. Only files cost a query, and a file with no live
    // version returns null.
    if (!isDirectory && !exists(path)) {
      return null;
    }
    return ClientAPIProtos.FilePathInfo.newBuilder().setFilePath(path).setIsDirectory(isDirectory).build();
  }
}
