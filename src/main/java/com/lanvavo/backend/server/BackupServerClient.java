package com.lanvavo.backend.server;

import com.lanvavo.protocol.CommonProtos;
import com.lanvavo.protocol.ServerAndClientProtos;
import com.lanvavo.protocol.ServerAndClientProtos$FileDataBlockListGroupInterval;
import com.lanvavo.protocol.ServerAndClientProtos$FileDataBlockListGroupIntervalRequest;
import com.lanvavo.protocol.ServerAndClientProtos$FileDataBlockListGroupIntervalResponse;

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

  /**
   * The min/max row modification time interval of each group the server holds for the request's node.
   */
  ServerAndClientProtos$FileDataBlockListGroupIntervalResponse getFileDataBlockListGroupIntervals(
      ServerAndClientProtos$FileDataBlockListGroupIntervalRequest request) throws Exception;

  /**
   * Downloads the node's group with the given interval.
   */
  ServerAndClientProtos.FileDataBlockListGroup downloadFileDataBlockListGroup(CommonProtos.NodeID nodeId,
      ServerAndClientProtos$FileDataBlockListGroupInterval interval) throws Exception;
}
