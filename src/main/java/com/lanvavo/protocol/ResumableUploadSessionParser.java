/*
 * Turns protobuf input into a ResumableUploadSession message by passing the stream and extension
 * registry to the message's parsing constructor.
 */
package com.lanvavo.protocol;

import com.google.protobuf.AbstractParser;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.InvalidProtocolBufferException;

/**
 * Parser of ServerAndClientProtos$ResumableUploadSession through its parsing constructor.
 */
final class ResumableUploadSessionParser extends AbstractParser<ServerAndClientProtos$ResumableUploadSession> {
  public ServerAndClientProtos$ResumableUploadSession parsePartialFrom(
      CodedInputStream input, ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    // No initialization check here; AbstractParser's parseFrom methods run it after this partial
    // parse.
    return new ServerAndClientProtos$ResumableUploadSession(input, extensionRegistry);
  }
}
