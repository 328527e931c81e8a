/*
 * Turns protobuf input into a FileDataBlockListGroupInterval message by handing the stream and
 * extension registry straight to the message's parsing constructor.
 */
package com.lanvavo.protocol;

import com.google.protobuf.AbstractParser;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.InvalidProtocolBufferException;

/**
 * Parser of ServerAndClientProtos$FileDataBlockListGroupInterval through its parsing constructor.
 */
final class FileDataBlockListGroupIntervalParser extends AbstractParser<ServerAndClientProtos$FileDataBlockListGroupInterval> {
  public ServerAndClientProtos$FileDataBlockListGroupInterval parsePartialFrom(
      CodedInputStream input, ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    // No initialization check happens here; AbstractParser's parseFrom methods add it after this
    // partial parse.
    return new ServerAndClientProtos$FileDataBlockListGroupInterval(input, extensionRegistry);
  }
}
