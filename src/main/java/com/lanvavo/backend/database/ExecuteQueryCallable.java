package com.lanvavo.backend.database;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.concurrent.Callable;

/**
 * Runs the statement's executeQuery(), one attempt of the database's retryer.
 */
class ExecuteQueryCallable implements Callable<ResultSet> {
  private final PreparedStatement statement;

  ExecuteQueryCallable(H2DatabaseBase db, PreparedStatement statement) {
    this.statement = statement;
  }

  @Override
  public ResultSet call() throws Exception {
    // Every attempt reruns the same statement, so its parameters must be bound before the first
    // call.
    return statement.executeQuery();
  }
}
