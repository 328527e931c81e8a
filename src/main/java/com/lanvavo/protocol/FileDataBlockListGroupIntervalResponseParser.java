/*
 * Reads a FileDataBlockListGroupIntervalResponse message from a CodedInputStream, with the given
 * extension registry, by leaving all field decoding to the message's constructor.
 */
package com.lanvavo.protocol;

import com.google.protobuf.AbstractParser;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.InvalidProtocolBufferException;

/**
 * Parser of ServerAndClientProtos$FileDataBlockListGroupIntervalResponse through its parsing constructor.
 */
final class FileDataBlockListGroupIntervalResponseParser extends AbstractParser<ServerAndClientProtos$FileDataBlockListGroupIntervalResponse> {
  public ServerAndClientProtos$FileDataBlockListGroupIntervalResponse parsePartialFrom(
      CodedInputStream input, ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    // A partial parse: AbstractParser's parseFrom methods call this and then check the result for
    // initialization themselves.
    return new ServerAndClientProtos$FileDataBlockListGroupIntervalResponse(input, extensionRegistry);
  }
}
