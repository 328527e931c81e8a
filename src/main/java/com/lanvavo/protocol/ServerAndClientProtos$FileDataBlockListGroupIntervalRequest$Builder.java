/*
 * Holds the request's node ID and a presence bit, and copies both into a new message in
 * buildPartial. mergeFrom of a message combines node IDs when both sides have one and takes the
 * other's otherwise; mergeFrom of a stream parses through the message's PARSER and hands even a
 * partly read message to that merge before rethrowing the parse error.
 */
package com.lanvavo.protocol;

import com.google.protobuf.CodedInputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.InvalidProtocolBufferException;

import java.io.IOException;

/**
 * Builder of ServerAndClientProtos$FileDataBlockListGroupIntervalRequest; bit 0x1 of hasBits marks
 * the node ID as set, as in the message.
 */
public final class ServerAndClientProtos$FileDataBlockListGroupIntervalRequest$Builder extends
    GeneratedMessageLite.Builder<ServerAndClientProtos$FileDataBlockListGroupIntervalRequest,
        ServerAndClientProtos$FileDataBlockListGroupIntervalRequest$Builder> {
  private int hasBits;
  /**
   * Starts as NodeID's default instance and clear restores it, so the field is never null even
   * when bit 0x1 is unset.
   */
  private CommonProtos.NodeID nodeID = CommonProtos.NodeID.getDefaultInstance();

  private ServerAndClientProtos$FileDataBlockListGroupIntervalRequest$Builder() {
  }

  static ServerAndClientProtos$FileDataBlockListGroupIntervalRequest$Builder create() {
    return new ServerAndClientProtos$FileDataBlockListGroupIntervalRequest$Builder();
  }

  public ServerAndClientProtos$FileDataBlockListGroupIntervalRequest$Builder clear() {
    super.clear();
    hasBits = 0;
    nodeID = CommonProtos.NodeID.getDefaultInstance();
    return this;
  }

  public ServerAndClientProtos$FileDataBlockListGroupIntervalRequest$Builder clone() {
    // Clones through buildPartial and the message merge, so the copy carries the node ID only when
    // bit 0x1 is set.
    return create().mergeFrom(buildPartial());
  }

  public ServerAndClientProtos$FileDataBlockListGroupIntervalRequest getDefaultInstanceForType() {
    return ServerAndClientProtos$FileDataBlockListGroupIntervalRequest.getDefaultInstance();
  }

  public ServerAndClientProtos$FileDataBlockListGroupIntervalRequest build() {
    ServerAndClientProtos$FileDataBlockListGroupIntervalRequest result = buildPartial();
    if (!result.isInitialized()) {
      throw newUninitializedMessageException(result);
    }
    return result;
  }

  public ServerAndClientProtos$FileDataBlockListGroupIntervalRequest buildPartial() {
    ServerAndClientProtos$FileDataBlockListGroupIntervalRequest result =
        new ServerAndClientProtos$FileDataBlockListGroupIntervalRequest(this);
    result.hasBits = hasBits;
    // The built message holds the same NodeID instance as the builder.
    result.nodeID = nodeID;
    return result;
  }

  public ServerAndClientProtos$FileDataBlockListGroupIntervalRequest$Builder mergeFrom(
      ServerAndClientProtos$FileDataBlockListGroupIntervalRequest other) {
    if (other.hasNodeID()) {
      // A node ID already set is merged field by field, as protobuf merges embedded messages.
      setNodeID((hasBits & 0x00000001) == 0x00000001
          ? nodeID.toBuilder().mergeFrom(other.getNodeID()).buildPartial() : other.getNodeID());
    }
    // Unknown fields of the other message are appended after the builder's own.
    setUnknownFields(getUnknownFields().concat(other.unknownFields));
    return this;
  }

  public final boolean isInitialized() {
    return true;
  }

  public ServerAndClientProtos$FileDataBlockListGroupIntervalRequest$Builder mergeFrom(
      CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
    ServerAndClientProtos$FileDataBlockListGroupIntervalRequest parsedMessage = null;
    try {
      parsedMessage = ServerAndClientProtos$FileDataBlockListGroupIntervalRequest.PARSER.parsePartialFrom(input, extensionRegistry);
    } catch (InvalidProtocolBufferException e) {
      // A failure may carry no unfinished message, and an IOException other than a parse error
      // leaves parsedMessage null; in both cases the finally block merges nothing.
      parsedMessage = (ServerAndClientProtos$FileDataBlockListGroupIntervalRequest) e.getUnfinishedMessage();
      throw e;
    } finally {
      if (parsedMessage != null) {
        mergeFrom(parsedMessage);
      }
    }
    return this;
  }

  public ServerAndClientProtos$FileDataBlockListGroupIntervalRequest$Builder setNodeID(CommonProtos.NodeID value) {
    // Null is refused before the bit is set, so a failed call leaves the builder unchanged.
    if (value == null) {
      throw new NullPointerException();
    }
    hasBits |= 0x00000001;
    nodeID = value;
    return this;
  }
}
