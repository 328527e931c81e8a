package com.lanvavo.backend.keys;

import java.io.OutputStream;

import javax.crypto.Cipher;

import org.keyczar.StreamSigner;

/**
 * Wraps destinations in {@link EncryptedOutputStream}s.
 */
public final class CipherStreams {

  private CipherStreams() {
  }

  /** Encrypts, with the signature of the data after it inside the encryption; read back through decryptSecretSignedStream. */
  public static EncryptedOutputStream wrapSigned(OutputStream destination, Cipher cipher, StreamSigner signer) {
    // Given a signer and no key ID, the stream signs the data rather than naming a key.
    return new EncryptedOutputStream(destination, cipher, signer, null);
  }

  /** Encrypts with the key of {@code keyId}. */
  public static EncryptedOutputStream wrap(OutputStream destination, Cipher cipher, String keyId) {
    // There is no signer, so the output carries no signature for readers to check.
    return new EncryptedOutputStream(destination, cipher, null, keyId);
  }
}
