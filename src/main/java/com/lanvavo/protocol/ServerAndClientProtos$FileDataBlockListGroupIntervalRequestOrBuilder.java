/*
 * Read access to the optional node ID and its presence flag, as the request message implements.
 */
package com.lanvavo.protocol;

import com.google.protobuf.MessageLiteOrBuilder;

public interface ServerAndClientProtos$FileDataBlockListGroupIntervalRequestOrBuilder extends
    MessageLiteOrBuilder {

  boolean hasNodeID();
  CommonProtos.NodeID getNodeID();
}
