package com.lanvavo.events;

import com.lanvavo.protocol.CommonProtos;

/**
 * The file versions of a node changed. locked set for the local node asks for a repair of its file
 * versions.
 */
public class NodeChangedEvent<T> {

  private final CommonProtos.NodeID nodeId;
  /**
   * FileDataBlockDownloader acts only when this is set; unlocked events are plain change notices.
   */
  private final boolean locked;
  private final T payload;

  public NodeChangedEvent(CommonProtos.NodeID nodeId, boolean locked, T payload) {
    this.nodeId = nodeId;
    this.locked = locked;
    this.payload = payload;
  }

  public CommonProtos.NodeID getNodeId() {
    return nodeId;
  }

  public boolean isLocked() {
    return locked;
  }
}
