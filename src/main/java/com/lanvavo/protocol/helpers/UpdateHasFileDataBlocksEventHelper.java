/*
 * Builds the event telling whether a node has file data blocks, from the node ID and that flag.
 */
package com.lanvavo.protocol.helpers;

import com.lanvavo.protocol.ClientProtos;
import com.lanvavo.protocol.CommonProtos;

public class UpdateHasFileDataBlocksEventHelper {

  public static ClientProtos.UpdateHasFileDataBlocksEvent create(CommonProtos.NodeID nodeId, boolean hasFileDataBlocks) {
    return ClientProtos.UpdateHasFileDataBlocksEvent.newBuilder().setNodeId(nodeId).setHasFileDataBlocks(hasFileDataBlocks).build();
  }
}
