/*
 * Maps the current row of a result set to the FileChecksum that FileChecksumHelper parses from
 * column 1.
 */
package com.lanvavo.backend.database;

import com.lanvavo.protocol.ServerAndClientProtos;
import com.lanvavo.protocol.helpers.FileChecksumHelper;
import com.google.common.base.Function;

import java.sql.ResultSet;

/**
 * Reads the FileChecksum of column 1.
 */
class ChecksumRowReader implements Function<ResultSet, ServerAndClientProtos.FileChecksum> {
  ChecksumRowReader(FileDataBlockDatabase db) {
  }

  @Override
  public ServerAndClientProtos.FileChecksum apply(ResultSet resultSet) {
    try {
      // Both of the helper's boolean options are passed as false.
      return FileChecksumHelper.fromResultSet(resultSet, 1, false, false);
    } catch (Exception e) {
      // Checked failures are rethrown unchecked to fit Function.apply.
      throw new RuntimeException(e);
    }
  }
}
