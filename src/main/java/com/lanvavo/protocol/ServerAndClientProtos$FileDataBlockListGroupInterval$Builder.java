/*
 * Collects the two modification times of an interval and, in hasBits, which of them were set, then
 * copies all three into a new message in buildPartial. mergeFrom of a message copies only the
 * fields that message marks as present, and mergeFrom of a stream parses through the message's
 * PARSER and feeds the result to that same merge, so clone, parsing and merging share one path.
 */
package com.lanvavo.protocol;

import com.google.protobuf.CodedInputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.InvalidProtocolBufferException;

import java.io.IOException;

/**
 * Builder of ServerAndClientProtos$FileDataBlockListGroupInterval; presence of each field is kept
 * in hasBits with the same bits as the message.
 */
public final class ServerAndClientProtos$FileDataBlockListGroupInterval$Builder extends
    GeneratedMessageLite.Builder<ServerAndClientProtos$FileDataBlockListGroupInterval,
        ServerAndClientProtos$FileDataBlockListGroupInterval$Builder> {
  /**
   * Bit 0x1 marks the maximum and bit 0x2 the minimum as set; setting both gives 0x3, and clear
   * sets it back to 0.
   */
  private int hasBits;
  private long maximumModificationTime;
  private long minimumModificationTime;

  private ServerAndClientProtos$FileDataBlockListGroupInterval$Builder() {
  }

  static ServerAndClientProtos$FileDataBlockListGroupInterval$Builder create() {
    return new ServerAndClientProtos$FileDataBlockListGroupInterval$Builder();
  }

  public ServerAndClientProtos$FileDataBlockListGroupInterval$Builder clear() {
    super.clear();
    hasBits = 0;
    maximumModificationTime = 0L;
    minimumModificationTime = 0L;
    return this;
  }

  /**
   * Copies by building a partial message and merging it into a fresh builder, so only fields with
   * a set bit are carried over, along with the unknown fields.
   */
  public ServerAndClientProtos$FileDataBlockListGroupInterval$Builder clone() {
    return create().mergeFrom(buildPartial());
  }

  public ServerAndClientProtos$FileDataBlockListGroupInterval getDefaultInstanceForType() {
    return ServerAndClientProtos$FileDataBlockListGroupInterval.getDefaultInstance();
  }

  public ServerAndClientProtos$FileDataBlockListGroupInterval build() {
    ServerAndClientProtos$FileDataBlockListGroupInterval result = buildPartial();
    // The builder's own isInitialized is always true, but the check runs on the built message;
    // buildPartial skips it.
    if (!result.isInitialized()) {
      throw newUninitializedMessageException(result);
    }
    return result;
  }

  public ServerAndClientProtos$FileDataBlockListGroupInterval buildPartial() {
    ServerAndClientProtos$FileDataBlockListGroupInterval result =
        new ServerAndClientProtos$FileDataBlockListGroupInterval(this);
    result.hasBits = hasBits;
    result.maximumModificationTime = maximumModificationTime;
    result.minimumModificationTime = minimumModificationTime;
    return result;
  }

  public ServerAndClientProtos$FileDataBlockListGroupInterval$Builder mergeFrom(
      ServerAndClientProtos$FileDataBlockListGroupInterval other) {
    // An explicitly set 0L still counts as present and overwrites this builder's value; an absent
    // field leaves it untouched, e.g. merging a message with only the minimum set keeps the
    // current maximum.
    if (other.hasMaximumModificationTime()) {
      setMaximumModificationTime(other.getMaximumModificationTime());
    }
    if (other.hasMinimumModificationTime()) {
      setMinimumModificationTime(other.getMinimumModificationTime());
    }
    // The other message's unknown fields are appended after this builder's own.
    setUnknownFields(getUnknownFields().concat(other.unknownFields));
    return this;
  }

  public final boolean isInitialized() {
    return true;
  }

  public ServerAndClientProtos$FileDataBlockListGroupInterval$Builder mergeFrom(
      CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
    ServerAndClientProtos$FileDataBlockListGroupInterval parsedMessage = null;
    try {
      parsedMessage = ServerAndClientProtos$FileDataBlockListGroupInterval.PARSER.parsePartialFrom(input, extensionRegistry);
    } catch (InvalidProtocolBufferException e) {
      // Keeps what was read before the failure, as generated builders do.
      parsedMessage = (ServerAndClientProtos$FileDataBlockListGroupInterval) e.getUnfinishedMessage();
      throw e;
    } finally {
      if (parsedMessage != null) {
        mergeFrom(parsedMessage);
      }
    }
    return this;
  }

  public ServerAndClientProtos$FileDataBlockListGroupInterval$Builder setMaximumModificationTime(long value) {
    hasBits |= 0x00000001;
    maximumModificationTime = value;
    return this;
  }

  public ServerAndClientProtos$FileDataBlockListGroupInterval$Builder setMinimumModificationTime(long value) {
    hasBits |= 0x00000002;
    minimumModificationTime = value;
    return this;
  }
}
