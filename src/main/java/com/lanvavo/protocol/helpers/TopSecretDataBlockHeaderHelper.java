/*
 * Builds a TopSecretDataBlockHeader from an encrypted key and an encrypted IV. Each array is
 * copied into a ByteString, so later changes to the arrays do not reach the header.
 */
package com.lanvavo.protocol.helpers;

import com.google.protobuf.ByteString;
import com.lanvavo.protocol.ClientProtos;

/**
 * Static helpers for {@link ClientProtos.TopSecretDataBlockHeader}.
 */
public final class TopSecretDataBlockHeaderHelper {

  private TopSecretDataBlockHeaderHelper() {
  }

  public static ClientProtos.TopSecretDataBlockHeader create(byte[] encryptedKey, byte[] encryptedIv) {
    return ClientProtos.TopSecretDataBlockHeader.newBuilder()
        .setEncryptedEncryptionKey(ByteString.copyFrom(encryptedKey))
        .setEncryptedIv(ByteString.copyFrom(encryptedIv))
        .build();
  }
}
