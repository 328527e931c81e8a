package com.lanvavo.protocol.helpers;

import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.MessageLite;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Static helpers for protocol buffer messages.
 */
public final class ProtocolBuffersHelper {
  /**
   * A fixed32 is always four bytes, little-endian, written here without a tag.
   */
  private static final int FIXED_INT_SIZE = 4;

  private ProtocolBuffersHelper() {
  }

  /** True for null or a message equal to its type's default instance. */
  public static boolean isNullOrDefault(MessageLite message) {
    return message == null || message.equals(message.getDefaultInstanceForType());
  }

  /** Reads a little-endian fixed32, and nothing more, from the stream. */
  public static int readFixedIntFromStream(InputStream in) throws IOException {
    byte[] bytes = new byte[FIXED_INT_SIZE];
    // readFully waits for all four bytes and throws EOFException if the stream ends first. The
    // stream is not closed and nothing past the four bytes is consumed.
    new DataInputStream(in).readFully(bytes);
    return CodedInputStream.newInstance(bytes).readFixed32();
  }

  public static void writeFixedIntToStream(int value, OutputStream out) throws IOException {
    // The buffer holds exactly one fixed32. The flush below is what moves the four bytes into out.
    CodedOutputStream coded = CodedOutputStream.newInstance(out, FIXED_INT_SIZE);
    coded.writeFixed32NoTag(value);
    coded.flush();
  }
}
