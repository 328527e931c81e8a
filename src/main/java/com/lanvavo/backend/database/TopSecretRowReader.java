/*
 * Maps a row to whether the path string in column 2 is top secret, as EncryptionPathChecker
 * decides.
 */
package com.lanvavo.backend.database;

import com.lanvavo.topsecret.EncryptionPathChecker;
import com.google.common.base.Function;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Reads whether the FilePath of column 2 is top secret.
 */
class TopSecretRowReader implements Function<ResultSet, Boolean> {
  TopSecretRowReader(FileDataBlockDatabase db) {
  }

  @Override
  public Boolean apply(ResultSet resultSet) {
    try {
      return EncryptionPathChecker.isTopSecret(resultSet.getString(2));
    } catch (SQLException e) {
      // SQLException is checked, so it is rethrown unchecked to fit Function.apply.
      throw new RuntimeException(e);
    }
  }
}
