/*
 * Builds a NodeFilePath message for one file of a node: its path, directory and deleted flags,
 * modification time, size and local path. The local path is always set, so callers must pass a
 * non-null message, such as a default instance.
 */
package com.lanvavo.protocol.helpers;

import com.lanvavo.protocol.ClientAPIProtos;
import com.lanvavo.protocol.CommonProtos;

public class NodeFilePathHelper {

  /**
   * size is the file's unprocessed total length.
   */
  public static ClientAPIProtos.NodeFilePath create(CommonProtos.NodeID nodeId, CommonProtos.FilePath filePath, boolean isDirectory, boolean isDeleted,
      long fileModificationTime, long size, CommonProtos.FilePath localFilePath) {
    return ClientAPIProtos.NodeFilePath.newBuilder().setNodeId(nodeId).setFilePath(filePath).setIsDirectory(isDirectory).setIsDeleted(isDeleted)
        .setFileModificationTime(fileModificationTime).setSize(size).setLocalFilePath(localFilePath).build();
  }
}
