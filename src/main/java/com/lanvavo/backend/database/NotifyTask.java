package com.lanvavo.backend.database;

/**
 * Tells listeners that the local node's file versions changed. Skipped while the database is
 * restored from the server, unless notifyIfRestoring is set.
 */
class NotifyTask implements Runnable {
  private final FileDataBlockDatabase db;
  private final boolean notifyIfRestoring;

  NotifyTask(FileDataBlockDatabase db, boolean notifyIfRestoring) {
    this.db = db;
    this.notifyIfRestoring = notifyIfRestoring;
  }

  @Override
  public void run() {
    // While restoring, only tasks created with notifyIfRestoring reach listeners; the state is
    // read when the task runs.
    if (db.isRestoring() && !notifyIfRestoring) {
      return;
    }
    db.notifyNodeChanged(db.getLocalNodeId());
  }
}
