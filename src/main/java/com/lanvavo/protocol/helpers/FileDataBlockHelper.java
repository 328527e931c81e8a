/*
 * Turns one database row into a FileDataBlock message, decides whether a local path is worth
 * storing, and posts an upload-finished event for a batch of blocks. fromResultSet reads each
 * column by name, so one method serves any query that returns these columns. With forDisplay, it
 * passes the file path and the local path through the resolver before building the block ID. The
 * block ID is built from the node, the file path, the data-block ID and its index, and the
 * relative backup time. The three methods share no state and may be called in any order.
 */
package com.lanvavo.protocol.helpers;

import com.lanvavo.backend.storage.FilePathResolver;
import com.lanvavo.events.AppEventBus;
import com.lanvavo.events.UploadFinishedEvent;
import com.lanvavo.protocol.CommonProtos;
import com.lanvavo.protocol.ServerAndClientProtos;
import com.lanvavo.util.BooleanPair;
import com.google.protobuf.ByteString;

import java.sql.ResultSet;
import java.util.List;

public class FileDataBlockHelper {

  /**
   * Reads one row of FileDataBlocks by column name, so it serves both SELECT * and the column lists
   * without fileData. The file data is read only with includeFileData. With forDisplay the stored
   * top-secret file path and local path are mapped back to their plain form; otherwise the paths
   * stay as stored (what the server gets).
   */
  public static ServerAndClientProtos.FileDataBlock fromResultSet(ResultSet resultSet, boolean includeFileData, FilePathResolver pathResolver, boolean forDisplay)
      throws Exception {
    // FilePath is read directly and must be present: unlike LocalFilePath, it is not mapped to a
    // default instance when the column is empty.
    CommonProtos.FilePath filePath = FilePathHelper.create(resultSet.getString("FilePath"));
    // A NULL or empty LocalFilePath comes back as the default instance, so hasPath() is false for
    // it below.
    CommonProtos.FilePath localFilePath = FilePathHelper.fromResultSet(resultSet, resultSet.findColumn("LocalFilePath"));
    if (forDisplay) {
      // The resolver returns both plain forms together, but the second one is used only when a
      // local path was stored. So a missing local path stays the default instance.
      BooleanPair<String, String> paths = pathResolver.resolvePaths(filePath, localFilePath);
      filePath = FilePathHelper.create(paths.getFirst());
      if (localFilePath.hasPath()) {
        localFilePath = FilePathHelper.create(paths.getSecond());
      }
    }
    // One DataBlockID column holds both the data-block ID and its index. They are split here into
    // the two ID fields.
    DataBlockIDAndIndexHelper.DataBlockIDAndIndex dataBlockId = DataBlockIDAndIndexHelper.fromResultSet(resultSet, resultSet.findColumn("DataBlockID"));
    // CompressionParameters and GlobalDeduplicationInfo are stored as serialized messages and
    // parsed back. A malformed value throws InvalidProtocolBufferException, which the method
    // passes on through its throws clause.
    ServerAndClientProtos.FileDataBlock.Builder builder = ServerAndClientProtos.FileDataBlock.newBuilder()
        .setId(FileDataBlockIDHelper.create(NodeIDHelper.fromLong(resultSet.getLong("NodeID")), filePath, dataBlockId.getDataBlockId(),
            resultSet.getLong("RelativeFileBackupTime"), dataBlockId.getDataBlockIdIndex()))
        .setFileModificationTime(resultSet.getLong("FileModificationTime"))
        .setIsDirectory(resultSet.getBoolean("IsDirectory"))
        .setDataBlockSize(resultSet.getInt("DataBlockSize"))
        .setUncompressedDataBlockSize(resultSet.getInt("UncompressedDataBlockSize"))
        .setDataBlockVersionTimestamp(resultSet.getLong("DataBlockVersionTimestamp"))
        .setFileStartPosition(resultSet.getLong("FileStartPosition"))
        .setDataBlockStartPosition(resultSet.getInt("DataBlockStartPosition"))
        .setFileDataLength(resultSet.getLong("FileDataLength"))
        .setUnprocessedTotalFileDataLength(resultSet.getLong("UnprocessedTotalFileDataLength"))
        .setFileChecksum(FileChecksumHelper.fromResultSet(resultSet, resultSet.findColumn("FileChecksum"), false, false))
        .setFileIsDeleted(resultSet.getBoolean("FileIsDeleted"))
        .setFileVersionIsObsolete(resultSet.getBoolean("FileVersionIsObsolete"))
        .setRowModificationTime(resultSet.getLong("RowModificationTime"))
        .setCompressionParameters(ServerAndClientProtos.CompressionParameters.parseFrom(resultSet.getBytes("CompressionParameters")))
        .setGlobalDeduplicationInfo(ServerAndClientProtos.GlobalDeduplicationInfo.parseFrom(resultSet.getBytes("GlobalDeduplicationInfo")));
    // The IV column is optional: NULL leaves dataBlockIv unset rather than set to an empty
    // message.
    byte[] iv = resultSet.getBytes("DataBlockIV");
    if (iv != null) {
      builder.setDataBlockIv(ServerAndClientProtos.DataBlockIV.parseFrom(iv));
    }
    // The local path is set only when present, so a row without one yields a block with the field
    // unset.
    if (localFilePath.hasPath()) {
      builder.setLocalFilePath(localFilePath);
    }
    // When includeFileData is false, FileData is never read, so column lists without that column
    // work. When it is true, the query must return the column.
    if (includeFileData) {
      byte[] fileData = resultSet.getBytes("FileData");
      if (fileData != null) {
        builder.setFileData(ByteString.copyFrom(fileData));
      }
    }
    return builder.build();
  }

  /**
   * A local path is kept only when it is set and differs from the file path.
   */
  public static boolean shouldSaveLocalFilePath(CommonProtos.FilePath localFilePath, CommonProtos.FilePath filePath) {
    // For example, local "/mnt/usb/a.txt" with file "/a.txt" gives true. A local path equal to the
    // file path, or an empty one, gives false, because it adds nothing.
    return localFilePath != null && !localFilePath.getPath().isEmpty() && !localFilePath.getPath().equals(filePath.getPath());
  }

  /**
   * Posts the newest row modification time of the blocks; nothing for no blocks.
   */
  public static void postUploadFinishedEvent(AppEventBus eventBus, List<ServerAndClientProtos.FileDataBlock> fileDataBlocks) {
    // An empty list posts nothing, so listeners never receive the Long.MIN_VALUE start value.
    if (fileDataBlocks.isEmpty()) {
      return;
    }
    // Starting at Long.MIN_VALUE lets any row time win, even a negative one. For rows at 5, 9 and
    // 7, the event carries 9.
    long maxModificationTime = Long.MIN_VALUE;
    for (ServerAndClientProtos.FileDataBlock fileDataBlock : fileDataBlocks) {
      maxModificationTime = Math.max(maxModificationTime, fileDataBlock.getRowModificationTime());
    }
    eventBus.post(new UploadFinishedEvent(maxModificationTime));
  }
}
