/*
 * Reads a FileDataBlockListGroupIntervalRequest message from a CodedInputStream, with the given
 * extension registry, by leaving all field decoding to the message's constructor.
 */
package com.lanvavo.protocol;

import com.google.protobuf.AbstractParser;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.InvalidProtocolBufferException;

/**
 * Parser of ServerAndClientProtos$FileDataBlockListGroupIntervalRequest through its parsing constructor.
 */
final class FileDataBlockListGroupIntervalRequestParser extends AbstractParser<ServerAndClientProtos$FileDataBlockListGroupIntervalRequest> {
  public ServerAndClientProtos$FileDataBlockListGroupIntervalRequest parsePartialFrom(
      CodedInputStream input, ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    // Any InvalidProtocolBufferException from the constructor propagates unchanged; the
    // initialization check is left to AbstractParser's parseFrom methods.
    return new ServerAndClientProtos$FileDataBlockListGroupIntervalRequest(input, extensionRegistry);
  }
}
