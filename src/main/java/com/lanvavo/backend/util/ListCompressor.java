package com.lanvavo.backend.util;

import com.lanvavo.protocol.CommonProtos;
import com.lanvavo.protocol.ServerAndClientProtos;
import com.google.protobuf.ByteString;

import java.io.IOException;

/**
 * Encodes a file data block list for an upload group with the compression its signature names, and
 * decodes a downloaded group's list data.
 */
public final class ListCompressor {
  private ListCompressor() {
  }

  public static ByteString compress(ServerAndClientProtos.FileDataBlockList list,
      CommonProtos.CompressionAlgorithmSignature signature) throws IOException {
    // Only None is handled; any other signature throws, so compress and decompress must support
    // the same set.
    switch (signature) {
      case None:
        return list.toByteString();
      default:
        throw new IOException("Unsupported compression: " + signature);
    }
  }

  public static ServerAndClientProtos.FileDataBlockList decompress(ByteString listData,
      CommonProtos.CompressionAlgorithmSignature signature) throws IOException {
    switch (signature) {
      case None:
        // With None the list data is the plain serialized list, the inverse of compress.
        return ServerAndClientProtos.FileDataBlockList.parseFrom(listData);
      default:
        throw new IOException("Unsupported compression: " + signature);
    }
  }
}
