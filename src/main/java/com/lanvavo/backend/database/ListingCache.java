package com.lanvavo.backend.database;

import com.lanvavo.backend.database.tree.PathTreeNode;
import com.lanvavo.cache.ExpiringCache;
import com.lanvavo.protocol.CommonProtos;
import com.lanvavo.util.BooleanPair;

/**
 * The path tree of a node, keyed by (node, top secret); the top-secret tree shows plain names.
 */
class ListingCache extends ExpiringCache<BooleanPair<CommonProtos.NodeID, Boolean>, PathTreeNode<String>> {
  private final FileDataBlockDatabase db;

  ListingCache(FileDataBlockDatabase db, int maxSize, int initialCapacity, long ttlMillis) {
    super(maxSize, initialCapacity, ttlMillis);
    this.db = db;
  }

  @Override
  protected PathTreeNode<String> load(BooleanPair<CommonProtos.NodeID, Boolean> key) throws Exception {
    // The Boolean picks the source: true loads the top-secret entries, false the node's
    // directories. A node's two trees are cached under separate keys.
    return key.getSecond() ? db.getTopSecretEntries(key.getFirst()) : db.getNodeDirectories(key.getFirst());
  }
}
