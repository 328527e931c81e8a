/*
 * Maps the current row of a result set to the DataBlockID that DataBlockIDAndIndexHelper parses
 * from column 1.
 */
package com.lanvavo.backend.database;

import com.lanvavo.protocol.CommonProtos;
import com.lanvavo.protocol.helpers.DataBlockIDAndIndexHelper;
import com.google.common.base.Function;

import java.sql.ResultSet;

/**
 * Reads the DataBlockID of column 1.
 */
class BlockIdRowReader implements Function<ResultSet, CommonProtos.DataBlockID> {
  BlockIdRowReader(FileDataBlockDatabase db) {
  }

  @Override
  public CommonProtos.DataBlockID apply(ResultSet resultSet) {
    try {
      return DataBlockIDAndIndexHelper.fromResultSet(resultSet, 1).getDataBlockId();
    } catch (Exception e) {
      // Function.apply cannot throw checked exceptions, so any parse or SQL failure is rethrown
      // unchecked.
      throw new RuntimeException(e);
    }
  }
}
