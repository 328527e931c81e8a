package com.lanvavo.protocol.helpers;

import com.lanvavo.protocol.CommonProtos;
import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;

import java.io.IOException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * The DataBlockID column holds the block's index within the file version as a varint, followed by
 * the block id's bytes, so one block used twice in a version gives two distinct keys. An id of at
 * most one byte with index 0 (the placeholders of DataBlockIDHelper) is kept alone, so the column
 * of a real data block is the only one longer than a byte.
 */
public class DataBlockIDAndIndexHelper {

  /**
   * A data-block id with its index, as read from the column.
   */
  public static class DataBlockIDAndIndex {
    private final CommonProtos.DataBlockID dataBlockId;
    private final int dataBlockIdIndex;

    DataBlockIDAndIndex(CommonProtos.DataBlockID dataBlockId, int dataBlockIdIndex) {
      this.dataBlockId = dataBlockId;
      this.dataBlockIdIndex = dataBlockIdIndex;
    }

    public CommonProtos.DataBlockID getDataBlockId() {
      return dataBlockId;
    }

    public int getDataBlockIdIndex() {
      return dataBlockIdIndex;
    }
  }

  public static void setPreparedStatementParameter(PreparedStatement statement, int paramIndex, CommonProtos.DataBlockID dataBlockId, int dataBlockIdIndex)
      throws SQLException {
    byte[] id = dataBlockId.getId().toByteArray();
    // The placeholders stay exactly one byte, so a read of at most one byte always means index 0.
    // A longer id with index 0 still gets a prefix byte 0.
    if (dataBlockIdIndex == 0 && id.length <= 1) {
      statement.setBytes(paramIndex, id);
      return;
    }
    // Sized exactly. Example: index 300 takes a two-byte varint, so with a 16-byte id the column
    // is 18 bytes; index 1 with the same id gives 17.
    byte[] column = new byte[CodedOutputStream.computeRawVarint32Size(dataBlockIdIndex) + id.length];
    try {
      CodedOutputStream out = CodedOutputStream.newInstance(column);
      out.writeRawVarint32(dataBlockIdIndex);
      out.writeRawBytes(id);
    } catch (IOException e) {
      throw new SQLException(e);
    }
    statement.setBytes(paramIndex, column);
  }

  public static DataBlockIDAndIndex fromResultSet(ResultSet resultSet, int column) throws SQLException, IOException {
    byte[] bytes = resultSet.getBytes(column);
    // Any column of at most one byte is read as a placeholder or empty id with index 0.
    if (bytes.length <= 1) {
      return new DataBlockIDAndIndex(CommonProtos.DataBlockID.newBuilder().setId(ByteString.copyFrom(bytes)).build(), 0);
    }
    CodedInputStream in = CodedInputStream.newInstance(bytes);
    int index = in.readRawVarint32();
    // The bytes after the varint are the id: an 18-byte column with a two-byte varint leaves 16 id
    // bytes.
    ByteString id = ByteString.copyFrom(bytes, in.getTotalBytesRead(), bytes.length - in.getTotalBytesRead());
    return new DataBlockIDAndIndex(CommonProtos.DataBlockID.newBuilder().setId(id).build(), index);
  }
}
