package com.lanvavo.backend.database;

/**
 * Refills a database that reopen rebuilt empty from what the server holds.
 */
class ReopenCallback implements Runnable {
  private final H2DatabaseBase db;

  ReopenCallback(H2DatabaseBase db) {
    this.db = db;
  }

  @Override
  public void run() {
    // Refills the same database instance that was given at construction.
    db.restoreFromServer();
  }
}
