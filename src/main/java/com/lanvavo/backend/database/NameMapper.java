package com.lanvavo.backend.database;

import com.lanvavo.functions.StringTransform;
import com.lanvavo.protocol.CommonProtos;

/**
 * Shows a stored top-secret path with its names decrypted, for the listing.
 */
class NameMapper implements StringTransform {
  private final FileDataBlockDatabase db;

  NameMapper(FileDataBlockDatabase db) {
    this.db = db;
  }

  @Override
  public String apply(String storedPath) throws Exception {
    CommonProtos.FilePath path = CommonProtos.FilePath.newBuilder().setPath(storedPath).build();
    // Only the first of the resolved pair is kept; the second argument is an empty default
    // FilePath.
    return db.pathMapper.resolvePaths(path, CommonProtos.FilePath.getDefaultInstance()).getFirst();
  }
}
