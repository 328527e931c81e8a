package com.lanvavo.backend.config;

import java.nio.file.Path;

/**
 * The data directory the start gives, where the databases and their marker files are kept.
 */
public class ConnectionFactory {

  private final Path dataDir;

  public ConnectionFactory(Path dataDir) {
    this.dataDir = dataDir;
  }

  /**
   * Fixed at construction; DatabaseDirectory resolves the database files against this directory.
   */
  public Path getDataDir() {
    return dataDir;
  }
}
