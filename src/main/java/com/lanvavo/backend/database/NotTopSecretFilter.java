package com.lanvavo.backend.database;

import com.lanvavo.protocol.ServerAndClientProtos;

/**
 * The default filter that also rejects versions of top-secret paths.
 */
class NotTopSecretFilter extends ObsoleteFilter {
  NotTopSecretFilter(FileDataBlockDatabase db) {
    super(db);
  }

  @Override
  public boolean apply(ServerAndClientProtos.FileDataBlockList version) {
    // The obsolete check runs first and short-circuits, so the path mapper is asked only about
    // versions that pass it.
    return super.apply(version) && !db.pathMapper.isTopSecret(version.getFileDataBlocks(0).getId().getFilePath());
  }
}
