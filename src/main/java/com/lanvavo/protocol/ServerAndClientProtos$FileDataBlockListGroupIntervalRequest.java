/*
 * Parses, holds and serialises a message carrying at most one node identifier, keeping
 * unrecognised fields as raw bytes. The stream constructor reads tags, merges repeated occurrences
 * of field 1 into one NodeID and records presence in hasBits. getSerializedSize and writeTo emit
 * field 1 only when that bit is set, followed by the kept unknown bytes. The static parse methods
 * delegate to PARSER, and builders come from newBuilder and toBuilder. Size and hash are cached
 * because nothing changes after construction.
 */
package com.lanvavo.protocol;

import com.google.protobuf.ByteString;
import com.google.protobuf.ByteString.Output;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.GeneratedMessageLite.Builder;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Parser;

import java.io.IOException;

/**
 * Immutable protobuf-lite message holding one optional CommonProtos.NodeID as field 1.
 */
public final class ServerAndClientProtos$FileDataBlockListGroupIntervalRequest extends GeneratedMessageLite
    implements ServerAndClientProtos$FileDataBlockListGroupIntervalRequestOrBuilder {
  /**
   * Keeps the unknown fields that the builder p collected.
   */
  ServerAndClientProtos$FileDataBlockListGroupIntervalRequest(GeneratedMessageLite.Builder p) {
    super(p);
    unknownFields = p.getUnknownFields();
  }
  /**
   * Used by the static initializer for the default instance: it skips parsing and leaves hasBits
   * at 0.
   */
  ServerAndClientProtos$FileDataBlockListGroupIntervalRequest(boolean noInit) {
    unknownFields = ByteString.EMPTY;
  }
  
  private static final ServerAndClientProtos$FileDataBlockListGroupIntervalRequest defaultInstance;
  public static ServerAndClientProtos$FileDataBlockListGroupIntervalRequest getDefaultInstance() {
    return defaultInstance;
  }

  public ServerAndClientProtos$FileDataBlockListGroupIntervalRequest getDefaultInstanceForType() {
    return defaultInstance;
  }

  /**
   * Raw wire-format bytes of unrecognised fields, appended by writeTo and compared by equals and
   * hashCode.
   */
  final ByteString unknownFields;
  /**
   * Reads tags until the stream ends, keeping field 1 in nodeID and copying everything else into
   * unknownFields.
   */
  ServerAndClientProtos$FileDataBlockListGroupIntervalRequest(CodedInputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    // Starts nodeID at the NodeID default instance, so getNodeID returns that default rather than
    // null when field 1 is absent.
    initFields();
    int mutableBits = 0;
    ByteString.Output unknownFieldsOutput =
        ByteString.newOutput();
    CodedOutputStream unknownFieldsCodedOutput = CodedOutputStream
        .newInstance(unknownFieldsOutput);
    try {
      boolean done = false;
      while (!done) {
        // A tag is the field number shifted left three bits, ORed with the wire type. 0 means end
        // of input and ends the loop.
        int tag = input.readTag();
        switch (tag) {
          case 0:
            done = true;
            break;
          default: {
            // Every tag except 10 goes to the unknown-field output. A false return stops parsing.
            if (!parseUnknownField(input, unknownFieldsCodedOutput, extensionRegistry, tag)) {
              done = true;
            }
            break;
          }
          // Tag 10 is field 1, length-delimited: (1 << 3) | 2 = 10.
          case 10: {
            CommonProtos.NodeID.Builder subBuilder = null;
            // A repeated field 1 is merged rather than replaced. The earlier value seeds a
            // builder, the new one is read, and mergeFrom lays it on top, so sub-fields set only
            // in the first occurrence survive.
            if (((hasBits & 0x00000001) == 0x00000001)) {
              subBuilder = nodeID.toBuilder();
            }
            nodeID = input.readMessage(CommonProtos.NodeID.PARSER, extensionRegistry);
            if (subBuilder != null) {
              subBuilder.mergeFrom(nodeID);
              // buildPartial, unlike build, does not throw when the merged NodeID lacks required
              // parts.
              nodeID = subBuilder.buildPartial();
            }
            // The bit is set only after a successful read, so a failure inside readMessage on the
            // first occurrence leaves field 1 marked absent.
            hasBits |= 0x00000001;
            break;
          }
        }
      }
    } catch (InvalidProtocolBufferException e) {
      // Attaches the partly built message for the caller to inspect.
      throw e.setUnfinishedMessage(this);
    } catch (IOException e) {
      // Other I/O errors are rewrapped as InvalidProtocolBufferException.
      throw new InvalidProtocolBufferException(
          e.getMessage()).setUnfinishedMessage(this);
    } finally {
      try {
        // Runs in finally, so unknown bytes read before an error are still captured. A failed
        // flush is ignored.
        unknownFieldsCodedOutput.flush();
      } catch (IOException ignored) {

      } finally {
        unknownFields = unknownFieldsOutput.toByteString();
      }
      makeExtensionsImmutable();
    }
  }
  
  /**
   * Shared parser behind every static parseFrom and parseDelimitedFrom method.
   */
  public static Parser<ServerAndClientProtos$FileDataBlockListGroupIntervalRequest> PARSER =
      new FileDataBlockListGroupIntervalRequestParser();

  public Parser<ServerAndClientProtos$FileDataBlockListGroupIntervalRequest> getParserForType() {
    return PARSER;
  }

  /**
   * Only bit 0x1 is used; it marks nodeID as present.
   */
  int hasBits;
  public static final int NODEID_FIELD_NUMBER = 1;
  CommonProtos.NodeID nodeID;

  public boolean hasNodeID() {
    return ((hasBits & 0x00000001) == 0x00000001);
  }

  public CommonProtos.NodeID getNodeID() {
    return nodeID;
  }

  private void initFields() {
    nodeID = CommonProtos.NodeID.getDefaultInstance();
  }

  private byte memoizedIsInitialized = -1;

  /**
   * Does not look inside nodeID; the first call stores 1 and returns true.
   */
  public final boolean isInitialized() {
    byte isInitialized = memoizedIsInitialized;
    if (isInitialized == 1)
      return true;
    if (isInitialized == 0)
      return false;
    memoizedIsInitialized = 1;
    return true;
  }

  public void writeTo(CodedOutputStream output) throws IOException {
    // The size pass runs first, so the nested message's size is known before writeMessage writes
    // its length prefix.
    getSerializedSize();
    if (((hasBits & 0x00000001) == 0x00000001)) {
      output.writeMessage(1, nodeID);
    }
    output.writeRawBytes(unknownFields);
  }

  private int memoizedSerializedSize = -1;

  /**
   * A set field costs a tag byte, a varint length and the NodeID's bytes. Example: a 20-byte
   * NodeID gives 1+1+20 = 22, and a 200-byte one gives 1+2+200 = 203, each plus
   * unknownFields.size().
   */
  public int getSerializedSize() {
    int size = memoizedSerializedSize;
    if (size != -1)
      return size;

    size = 0;
    if (((hasBits & 0x00000001) == 0x00000001)) {
      size += CodedOutputStream
        .computeMessageSize(1, nodeID);
    }
    size += unknownFields.size();
    memoizedSerializedSize = size;
    return size;
  }

  /**
   * Java serialization writes whatever the superclass returns in place of this object.
   */
  protected java.lang.Object writeReplace()
      throws java.io.ObjectStreamException {
    return super.writeReplace();
  }

  /**
   * An unset nodeID never equals a set one, even a default-valued one. Unknown fields are
   * compared too.
   */
  @java.lang.Override
  public boolean equals(final java.lang.Object obj) {
    if (obj == this) {
      return true;
    }
    // Objects of any other type fall back to the superclass equals.
    if (!(obj instanceof ServerAndClientProtos$FileDataBlockListGroupIntervalRequest)) {
      return super.equals(obj);
    }
    ServerAndClientProtos$FileDataBlockListGroupIntervalRequest other = (ServerAndClientProtos$FileDataBlockListGroupIntervalRequest) obj;

    boolean result = true;
    result = result && (hasNodeID() == other.hasNodeID());
    if (hasNodeID()) {
      result = result && getNodeID()
          .equals(other.getNodeID());
    }
    result = result && unknownFields.equals(other.unknownFields);
    return result;
  }

  @java.lang.Override
  public int hashCode() {
    // 0 means the hash has not been computed yet, so a hash that works out to 0 is recomputed on
    // each call.
    if (memoizedHashCode != 0) {
      return memoizedHashCode;
    }
    int hash = 41;
    // Mixing in the class hash separates this type from other messages that hold an equal NodeID.
    hash = (19 * hash) + ServerAndClientProtos$FileDataBlockListGroupIntervalRequest.class.hashCode();
    if (hasNodeID()) {
      hash = (37 * hash) + 1;
      hash = (53 * hash) + getNodeID().hashCode();
    }
    // Unknown fields feed the hash, as equals compares them.
    hash = (29 * hash) + unknownFields.hashCode();
    memoizedHashCode = hash;
    return hash;
  }

  public static ServerAndClientProtos$FileDataBlockListGroupIntervalRequest parseFrom(
      ByteString data)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data);
  }

  public static ServerAndClientProtos$FileDataBlockListGroupIntervalRequest parseFrom(
      ByteString data,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data, extensionRegistry);
  }

  public static ServerAndClientProtos$FileDataBlockListGroupIntervalRequest parseFrom(byte[] data)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data);
  }

  public static ServerAndClientProtos$FileDataBlockListGroupIntervalRequest parseFrom(
      byte[] data,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data, extensionRegistry);
  }

  public static ServerAndClientProtos$FileDataBlockListGroupIntervalRequest parseFrom(java.io.InputStream input)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(input);
  }

  public static ServerAndClientProtos$FileDataBlockListGroupIntervalRequest parseFrom(
      java.io.InputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(input, extensionRegistry);
  }

  public static ServerAndClientProtos$FileDataBlockListGroupIntervalRequest parseDelimitedFrom(java.io.InputStream input)
      throws InvalidProtocolBufferException {
    return PARSER.parseDelimitedFrom(input);
  }

  public static ServerAndClientProtos$FileDataBlockListGroupIntervalRequest parseDelimitedFrom(
      java.io.InputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return PARSER.parseDelimitedFrom(input, extensionRegistry);
  }

  public static ServerAndClientProtos$FileDataBlockListGroupIntervalRequest parseFrom(
      CodedInputStream input)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(input);
  }

  public static ServerAndClientProtos$FileDataBlockListGroupIntervalRequest parseFrom(
      CodedInputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(input, extensionRegistry);
  }

  /**
   * Each call gives a fresh builder. The prototype overload seeds it through mergeFrom, so
   * toBuilder yields an editable copy.
   */
  public static ServerAndClientProtos$FileDataBlockListGroupIntervalRequest$Builder newBuilder() { return ServerAndClientProtos$FileDataBlockListGroupIntervalRequest$Builder.create(); }
  public ServerAndClientProtos$FileDataBlockListGroupIntervalRequest$Builder newBuilderForType() { return newBuilder(); }
  public static ServerAndClientProtos$FileDataBlockListGroupIntervalRequest$Builder newBuilder(com.lanvavo.protocol.ServerAndClientProtos$FileDataBlockListGroupIntervalRequest prototype) {
    return newBuilder().mergeFrom(prototype);
  }
  public ServerAndClientProtos$FileDataBlockListGroupIntervalRequest$Builder toBuilder() { return newBuilder(this); }


  static {
    // Built without parsing, then initFields sets the default NodeID, while hasBits stays 0.
    defaultInstance = new ServerAndClientProtos$FileDataBlockListGroupIntervalRequest(true);
    defaultInstance.initFields();
  }
}
