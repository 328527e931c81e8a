package com.lanvavo.backend.database;

import com.lanvavo.backend.config.ConnectionFactory;
import com.google.inject.Inject;

import java.nio.file.Path;

/**
 * The directory of the database files and their side files: the data directory of the
 * ConnectionFactory that the start binds (statically injected, requestStaticInjection).
 */
public final class DatabaseDirectory {
  @Inject
  static ConnectionFactory connectionFactory;

  private DatabaseDirectory() {
  }

  static Path get() {
    // Null until Guice performs the static injection; a call before that throws
    // NullPointerException.
    return connectionFactory.getDataDir();
  }
}
