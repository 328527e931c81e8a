package com.lanvavo.backend.node;

import com.lanvavo.backend.config.ConnectionFactory;
import com.lanvavo.io.FileReadabilityChecker;
import com.lanvavo.protocol.CommonProtos;
import com.lanvavo.protocol.helpers.NodeIDHelper;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.nio.file.Path;
import java.util.concurrent.ThreadLocalRandom;

/**
 * The id of this device's node, kept in the data directory. The first use picks a random positive
 * id and stores it.
 */
@Singleton
public class LocalNodeIdProvider {

  private final Path idFile;
  private CommonProtos.NodeID localNodeId;

  @Inject
  public LocalNodeIdProvider(ConnectionFactory connectionFactory) {
    this.idFile = connectionFactory.getDataDir().resolve("LocalNodeID.txt");
  }

  public synchronized CommonProtos.NodeID getLocalNodeId() {
    // Synchronized, so two first calls cannot pick and store two different ids.
    if (localNodeId == null) {
      Long id = FileReadabilityChecker.readLong(idFile);
      if (id == null) {
        // From 1 to Long.MAX_VALUE - 1: never 0 or negative.
        id = ThreadLocalRandom.current().nextLong(1, Long.MAX_VALUE);
        // Stored before use, so later starts read the same id; a null from readLong leads to a new
        // id being written.
        FileReadabilityChecker.writeLong(idFile, id);
      }
      localNodeId = NodeIDHelper.fromLong(id);
    }
    return localNodeId;
  }
}
