package com.lanvavo.backend.database;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * Builds a SELECT from its clauses in the order they are called, each joined by a single space.
 * orderBy sorts descending (largest or newest first); limit and offset take their value as given,
 * usually "?".
 */
final class QueryBuilder {
  private final StringBuilder sql = new StringBuilder();

  private QueryBuilder() {
  }

  static QueryBuilder create() {
    return new QueryBuilder();
  }

  private QueryBuilder append(String clause, String value) {
    // The first clause gets no leading space; select("a").from("t") gives "SELECT a FROM t".
    sql.append(sql.length() == 0 ? "" : " ").append(clause).append(' ').append(value);
    return this;
  }

  QueryBuilder select(String columns) {
    return append("SELECT", columns);
  }

  QueryBuilder selectDistinct(String columns) {
    return append("SELECT DISTINCT", columns);
  }

  QueryBuilder from(String table) {
    return append("FROM", table);
  }

  /**
   * The order is not checked: where must come before and, and the clauses are emitted exactly as
   * called.
   */
  QueryBuilder where(String condition) {
    return append("WHERE", condition);
  }

  QueryBuilder and(String condition) {
    return append("AND", condition);
  }

  QueryBuilder orderBy(String column) {
    // Only descending order is offered; orderBy("t") adds "ORDER BY t DESC".
    return append("ORDER BY", column + " DESC");
  }

  QueryBuilder limit(String limit) {
    return append("LIMIT", limit);
  }

  QueryBuilder offset(String offset) {
    return append("OFFSET", offset);
  }

  String build() {
    return sql.toString();
  }

  PreparedStatement prepare(Connection connection) throws SQLException {
    // The caller owns the returned statement and must close it.
    return connection.prepareStatement(build());
  }
}
