/*
 * Wraps a long node ID, as rows store it, in a NodeID message.
 */
package com.lanvavo.protocol.helpers;

import com.lanvavo.protocol.CommonProtos;

public class NodeIDHelper {

  public static CommonProtos.NodeID fromLong(long id) {
    return CommonProtos.NodeID.newBuilder().setId(id).build();
  }
}
