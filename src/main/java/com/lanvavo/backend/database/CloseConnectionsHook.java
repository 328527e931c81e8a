package com.lanvavo.backend.database;

import com.lanvavo.logging.AppLog;

import java.sql.SQLException;

/**
 * Closes every open database connection when the JVM shuts down.
 */
class CloseConnectionsHook implements Runnable {
  @Override
  public void run() {
    try {
      H2DatabaseBase.closeAllConnections();
    } catch (SQLException e) {
      // Only logged, because the JVM is stopping and no caller is left.
      AppLog.error("Failed to close the db connections at shutdown", e);
    }
  }
}
