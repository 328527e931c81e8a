package com.lanvavo.backend.database;

import java.sql.PreparedStatement;
import java.util.concurrent.Callable;

/**
 * Runs the statement's execute(), one attempt of the database's retryer.
 */
class ExecuteCallable implements Callable<Boolean> {
  private final PreparedStatement statement;

  ExecuteCallable(H2DatabaseBase db, PreparedStatement statement) {
    this.statement = statement;
  }

  @Override
  public Boolean call() throws Exception {
    // True means a result set came back, false an update count, as JDBC defines.
    return statement.execute();
  }
}
