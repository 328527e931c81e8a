/*
 * Lists paths for the local node; files are checked through existsForLocalNode, so the parent's
 * node ID stays null.
 */
package com.lanvavo.backend.database;

import com.lanvavo.protocol.CommonProtos;

/**
 * NodePathInfoFactory for the local node.
 */
class LocalPathInfoFactory extends NodePathInfoFactory {
  LocalPathInfoFactory(FileDataBlockDatabase db) {
    super(db, null);
  }

  @Override
  boolean exists(CommonProtos.FilePath path) throws Exception {
    return db.existsForLocalNode(path);
  }
}
