package com.lanvavo.backend.database;

import com.lanvavo.cache.ExpiringCache;

import java.util.List;

/**
 * The block sizes of the newest live version of a local file, keyed by its path.
 */
class FileSizeCache extends ExpiringCache<String, List<FileSizeEntry>> {
  private final FileDataBlockDatabase db;

  FileSizeCache(FileDataBlockDatabase db, int maxSize, int initialCapacity, long ttlMillis) {
    super(maxSize, initialCapacity, ttlMillis);
    this.db = db;
  }

  @Override
  protected List<FileSizeEntry> load(String path) throws Exception {
    // Each miss queries the database; keys are path strings, so one file must always be spelled
    // the same.
    return db.loadFileSizes(path);
  }
}
