package com.lanvavo.backend.database;

import java.sql.PreparedStatement;
import java.util.concurrent.Callable;

/**
 * Runs the statement's executeUpdate(), one attempt of the database's retryer.
 */
class ExecuteUpdateCallable implements Callable<Integer> {
  private final PreparedStatement statement;

  ExecuteUpdateCallable(H2DatabaseBase db, PreparedStatement statement) {
    this.statement = statement;
  }

  @Override
  public Integer call() throws Exception {
    // Returns the affected row count, or zero for statements that return nothing, as JDBC defines.
    return statement.executeUpdate();
  }
}
