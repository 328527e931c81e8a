package com.lanvavo.events;

import com.lanvavo.protocol.CommonProtos;

/**
 * A node was deleted; its file versions go with it.
 */
public class NodeDeletedEvent {

  /**
   * The deleted node's id; nothing else about it is carried.
   */
  private final CommonProtos.NodeID nodeId;

  public NodeDeletedEvent(CommonProtos.NodeID nodeId) {
    this.nodeId = nodeId;
  }

  public CommonProtos.NodeID getNodeId() {
    return nodeId;
  }
}
