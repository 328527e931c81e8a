/*
 * Builds a FileDataBlockID from five parts: node, file path, data-block ID, relative file backup
 * time and data-block ID index. FileDataBlockHelper.fromResultSet fills these from a database row.
 */
package com.lanvavo.protocol.helpers;

import com.lanvavo.protocol.CommonProtos;
import com.lanvavo.protocol.ServerAndClientProtos;

public class FileDataBlockIDHelper {

  public static ServerAndClientProtos.FileDataBlockID create(CommonProtos.NodeID nodeId, CommonProtos.FilePath filePath, CommonProtos.DataBlockID dataBlockId,
      long relativeFileBackupTime, int dataBlockIdIndex) {
    return ServerAndClientProtos.FileDataBlockID.newBuilder().setNodeId(nodeId).setFilePath(filePath).setDataBlockId(dataBlockId)
        .setRelativeFileBackupTime(relativeFileBackupTime).setDataBlockIdIndex(dataBlockIdIndex).build();
  }
}
