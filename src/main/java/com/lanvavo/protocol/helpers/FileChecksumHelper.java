package com.lanvavo.protocol.helpers;

import com.lanvavo.protocol.ServerAndClientProtos;
import com.google.protobuf.ByteString;
import com.google.protobuf.InvalidProtocolBufferException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * The FileChecksum column holds the serialized message. Its type comes first, so real hashes sort
 * after the two constants and among themselves by hash.
 */
public class FileChecksumHelper {

  /**
   * Both constants carry only a type and no checksum bytes.
   */
  public static final ServerAndClientProtos.FileChecksum IS_DELETED = ServerAndClientProtos.FileChecksum.newBuilder()
      .setType(ServerAndClientProtos.FileChecksumType.IsDeleted).build();

  public static final ServerAndClientProtos.FileChecksum IS_DIRECTORY = ServerAndClientProtos.FileChecksum.newBuilder()
      .setType(ServerAndClientProtos.FileChecksumType.IsDirectory).build();

  public static ServerAndClientProtos.FileChecksum create(byte[] hash) {
    // Copies the hash, so later changes to the array do not alter the checksum.
    return ServerAndClientProtos.FileChecksum.newBuilder().setType(ServerAndClientProtos.FileChecksumType.HasChecksum).setChecksum(ByteString.copyFrom(hash)).build();
  }

  public static void setParameter(ServerAndClientProtos.FileChecksum fileChecksum, PreparedStatement statement, int paramIndex) throws SQLException {
    statement.setBytes(paramIndex, fileChecksum.toByteArray());
  }

  /**
   * isDeleted and isDirectory are the row's flags: such a row gives the matching constant whatever
   * the column holds.
   */
  public static ServerAndClientProtos.FileChecksum fromResultSet(ResultSet resultSet, int column, boolean isDeleted, boolean isDirectory)
      throws SQLException, InvalidProtocolBufferException {
    // Deletion is checked first, so a row flagged both deleted and directory gives IS_DELETED, and
    // neither constant reads the column.
    if (isDeleted) {
      return IS_DELETED;
    }
    if (isDirectory) {
      return IS_DIRECTORY;
    }
    // Only rows without either flag parse the column; bytes that are not a FileChecksum throw
    // InvalidProtocolBufferException.
    return ServerAndClientProtos.FileChecksum.parseFrom(resultSet.getBytes(column));
  }
}
