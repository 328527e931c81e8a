package com.lanvavo.backend.server;

import com.lanvavo.protocol.CommonProtos;
import com.lanvavo.protocol.ServerAndClientProtos;

/**
 * The backup server's file-version calls.
 */
public interface BackupServerClient {

  /**
   * Sends one group of file versions of this node.
   */
  void upload(ServerAndClientProtos.FileDataBlockListGroup fileDataBlockListGroup) throws Exception;

  /**
   * The newest row modification time the server holds for the node, 0 when it holds none.
   */
  long getMaxUploadedRowModificationTime(CommonProtos.NodeID nodeId);

  /**
   * Whether the server already holds the data block, which the data-block upload sends.
   */
  boolean hasDataBlock(CommonProtos.DataBlockID dataBlockId) throws Exception;
}
