/*
 * Holds an immutable pair of optional 64-bit values, maximumModificationTime as field 1 and
 * minimumModificationTime as field 2, and converts it to and from the protocol-buffer wire format.
 * Parsing is done by the stream constructor, which records a presence bit in hasBits for each
 * field it reads and keeps unrecognised fields as raw bytes. The static parseFrom and
 * parseDelimitedFrom methods all delegate to PARSER. getSerializedSize and writeTo emit only
 * fields whose bit is set, then the kept unknown bytes, so unrecognised fields survive a round
 * trip. Size and hash are cached, which holds only because nothing changes after construction.
 */
package com.lanvavo.protocol;

import com.google.protobuf.ByteString;
import com.google.protobuf.ByteString.Output;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.GeneratedMessageLite.Builder;
import com.google.protobuf.Internal;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Parser;

import java.io.IOException;

public final class ServerAndClientProtos$FileDataBlockListGroupInterval extends GeneratedMessageLite
    implements ServerAndClientProtos$FileDataBlockListGroupIntervalOrBuilder {
  /**
   * Keeps the unknown fields that the builder p collected.
   */
  ServerAndClientProtos$FileDataBlockListGroupInterval(GeneratedMessageLite.Builder p) {
    super(p);
    unknownFields = p.getUnknownFields();
  }
  /**
   * Used by the static initializer for the default instance: it skips parsing and leaves hasBits
   * at 0, so both has* methods return false.
   */
  ServerAndClientProtos$FileDataBlockListGroupInterval(boolean noInit) {
    unknownFields = ByteString.EMPTY;
  }
  
  /**
   * Shared empty message returned by both default-instance getters, set once in the static block.
   */
  private static final ServerAndClientProtos$FileDataBlockListGroupInterval defaultInstance;
  public static ServerAndClientProtos$FileDataBlockListGroupInterval getDefaultInstance() {
    return defaultInstance;
  }

  public ServerAndClientProtos$FileDataBlockListGroupInterval getDefaultInstanceForType() {
    return defaultInstance;
  }

  /**
   * Raw wire-format bytes of every field the parser did not recognise, so that writeTo can append
   * them unchanged and equals and hashCode can include them.
   */
  final ByteString unknownFields;
  /**
   * Reads tags until the stream ends, filling known fields and copying everything else into
   * unknownFields. If a field appears twice, the later value overwrites the earlier one.
   */
  ServerAndClientProtos$FileDataBlockListGroupInterval(CodedInputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    // Zeroes both values first, so a field absent from the input reads as 0 while its has* method
    // returns false.
    initFields();
    int mutableBits = 0;
    ByteString.Output unknownFieldsOutput =
        ByteString.newOutput();
    CodedOutputStream unknownFieldsCodedOutput = CodedOutputStream
        .newInstance(unknownFieldsOutput);
    try {
      boolean done = false;
      while (!done) {
        // A tag is the field number shifted left three bits, ORed with the wire type. readTag
        // returns 0 at end of input, which ends the loop through case 0.
        int tag = input.readTag();
        switch (tag) {
          case 0:
            done = true;
            break;
          default: {
            // Any tag other than 8 or 16 is copied to unknownFieldsCodedOutput, including a known
            // field number sent with another wire type. A false return stops parsing.
            if (!parseUnknownField(input, unknownFieldsCodedOutput, extensionRegistry, tag)) {
              done = true;
            }
            break;
          }
          // Tag 8 is field 1 as a varint: (1 << 3) | 0 = 8.
          case 8: {
            hasBits |= 0x00000001;
            maximumModificationTime = input.readInt64();
            break;
          }
          // Tag 16 is field 2 as a varint: (2 << 3) | 0 = 16.
          case 16: {
            hasBits |= 0x00000002;
            minimumModificationTime = input.readInt64();
            break;
          }
        }
      }
    } catch (InvalidProtocolBufferException e) {
      // Attaches the partly built message, so the caller can see the fields read before the error.
      throw e.setUnfinishedMessage(this);
    } catch (IOException e) {
      // Other I/O errors are rewrapped, so callers only ever see InvalidProtocolBufferException.
      throw new InvalidProtocolBufferException(
          e.getMessage()).setUnfinishedMessage(this);
    } finally {
      try {
        // Runs in finally, so unknown bytes collected so far are captured even when parsing
        // throws. A failed flush is ignored, and whatever reached the buffer is kept.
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
  public static Parser<ServerAndClientProtos$FileDataBlockListGroupInterval> PARSER =
      new FileDataBlockListGroupIntervalParser();

  public Parser<ServerAndClientProtos$FileDataBlockListGroupInterval> getParserForType() {
    return PARSER;
  }

  /**
   * Presence flags: 0x1 marks maximumModificationTime and 0x2 marks minimumModificationTime. A
   * clear bit means the field is unset, whatever value is stored.
   */
  int hasBits;
  public static final int MAXIMUM_MODIFICATION_TIME_FIELD_NUMBER = 1;
  long maximumModificationTime;

  public boolean hasMaximumModificationTime() {
    return ((hasBits & 0x00000001) == 0x00000001);
  }

  public long getMaximumModificationTime() {
    return maximumModificationTime;
  }

  public static final int MINIMUM_MODIFICATION_TIME_FIELD_NUMBER = 2;
  long minimumModificationTime;

  public boolean hasMinimumModificationTime() {
    return ((hasBits & 0x00000002) == 0x00000002);
  }

  public long getMinimumModificationTime() {
    return minimumModificationTime;
  }

  private void initFields() {
    maximumModificationTime = 0L;
    minimumModificationTime = 0L;
  }

  private byte memoizedIsInitialized = -1;

  /**
   * No field is required, so the first call only stores 1 and returns true.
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
    // Fills memoizedSerializedSize before any bytes are written.
    getSerializedSize();
    if (((hasBits & 0x00000001) == 0x00000001)) {
      output.writeInt64(1, maximumModificationTime);
    }
    if (((hasBits & 0x00000002) == 0x00000002)) {
      output.writeInt64(2, minimumModificationTime);
    }
    // Unknown bytes go after the known fields, in the order they were read.
    output.writeRawBytes(unknownFields);
  }

  private int memoizedSerializedSize = -1;

  /**
   * -1 means the size has not been computed yet. Example: maximum 1000 and minimum -1 give 1+2
   * plus 1+10 bytes, because -1 as an int64 is a 10-byte varint. That totals 14, plus
   * unknownFields.size().
   */
  public int getSerializedSize() {
    int size = memoizedSerializedSize;
    if (size != -1)
      return size;

    size = 0;
    if (((hasBits & 0x00000001) == 0x00000001)) {
      size += CodedOutputStream
        .computeInt64Size(1, maximumModificationTime);
    }
    if (((hasBits & 0x00000002) == 0x00000002)) {
      size += CodedOutputStream
        .computeInt64Size(2, minimumModificationTime);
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
   * Compares presence first, then value, so an unset field never equals an explicit 0. Unknown
   * fields are compared too, as hashCode mixes them in.
   */
  @java.lang.Override
  public boolean equals(final java.lang.Object obj) {
    if (obj == this) {
      return true;
    }
    // Objects of any other type fall back to the superclass equals.
    if (!(obj instanceof ServerAndClientProtos$FileDataBlockListGroupInterval)) {
      return super.equals(obj);
    }
    ServerAndClientProtos$FileDataBlockListGroupInterval other = (ServerAndClientProtos$FileDataBlockListGroupInterval) obj;

    boolean result = true;
    result = result && (hasMaximumModificationTime() == other.hasMaximumModificationTime());
    if (hasMaximumModificationTime()) {
      result = result && (getMaximumModificationTime()
          == other.getMaximumModificationTime());
    }
    result = result && (hasMinimumModificationTime() == other.hasMinimumModificationTime());
    if (hasMinimumModificationTime()) {
      result = result && (getMinimumModificationTime()
          == other.getMinimumModificationTime());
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
    // Mixing in the class hash separates this type from other message types that hold equal
    // values.
    hash = (19 * hash) + ServerAndClientProtos$FileDataBlockListGroupInterval.class.hashCode();
    if (hasMaximumModificationTime()) {
      // Mixing in the field number first keeps a maximum of 5 apart from a minimum of 5.
      // Internal.hashLong folds the long into an int by XORing its two halves.
      hash = (37 * hash) + 1;
      hash = (53 * hash) + Internal.hashLong(getMaximumModificationTime());
    }
    if (hasMinimumModificationTime()) {
      hash = (37 * hash) + 2;
      hash = (53 * hash) + Internal.hashLong(getMinimumModificationTime());
    }
    hash = (29 * hash) + unknownFields.hashCode();
    memoizedHashCode = hash;
    return hash;
  }

  public static ServerAndClientProtos$FileDataBlockListGroupInterval parseFrom(
      ByteString data)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data);
  }

  public static ServerAndClientProtos$FileDataBlockListGroupInterval parseFrom(
      ByteString data,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data, extensionRegistry);
  }

  public static ServerAndClientProtos$FileDataBlockListGroupInterval parseFrom(byte[] data)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data);
  }

  public static ServerAndClientProtos$FileDataBlockListGroupInterval parseFrom(
      byte[] data,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data, extensionRegistry);
  }

  public static ServerAndClientProtos$FileDataBlockListGroupInterval parseFrom(java.io.InputStream input)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(input);
  }

  public static ServerAndClientProtos$FileDataBlockListGroupInterval parseFrom(
      java.io.InputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(input, extensionRegistry);
  }

  public static ServerAndClientProtos$FileDataBlockListGroupInterval parseDelimitedFrom(java.io.InputStream input)
      throws InvalidProtocolBufferException {
    return PARSER.parseDelimitedFrom(input);
  }

  public static ServerAndClientProtos$FileDataBlockListGroupInterval parseDelimitedFrom(
      java.io.InputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return PARSER.parseDelimitedFrom(input, extensionRegistry);
  }

  public static ServerAndClientProtos$FileDataBlockListGroupInterval parseFrom(
      CodedInputStream input)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(input);
  }

  public static ServerAndClientProtos$FileDataBlockListGroupInterval parseFrom(
      CodedInputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(input, extensionRegistry);
  }

  /**
   * Each call gives a fresh builder. The prototype overload seeds it through mergeFrom, so
   * toBuilder yields an editable copy of this message.
   */
  public static ServerAndClientProtos$FileDataBlockListGroupInterval$Builder newBuilder() { return ServerAndClientProtos$FileDataBlockListGroupInterval$Builder.create(); }
  public ServerAndClientProtos$FileDataBlockListGroupInterval$Builder newBuilderForType() { return newBuilder(); }
  public static ServerAndClientProtos$FileDataBlockListGroupInterval$Builder newBuilder(com.lanvavo.protocol.ServerAndClientProtos$FileDataBlockListGroupInterval prototype) {
    return newBuilder().mergeFrom(prototype);
  }
  public ServerAndClientProtos$FileDataBlockListGroupInterval$Builder toBuilder() { return newBuilder(this); }


  static {
    // Built with the no-parse constructor, then zeroed by initFields. hasBits stays 0, so the
    // default instance reports no field as set.
    defaultInstance = new ServerAndClientProtos$FileDataBlockListGroupInterval(true);
    defaultInstance.initFields();
  }
}
