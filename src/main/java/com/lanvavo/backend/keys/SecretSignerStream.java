/*
 * Key operation behind EncryptionKeyManager.decryptSecretSignedStream. getKeyFor gets a key's
 * stream signer for the manager's current passphrase, and apply wraps the stored stream in a
 * SignerInputStream with it. Each fallback attempt builds a new wrapper over the same stream.
 */
package com.lanvavo.backend.keys;

import java.io.InputStream;

import org.keyczar.StreamSigner;

class SecretSignerStream extends KeyOperation<StreamSigner, SignerInputStream> {
  final InputStream stream;
  final EncryptionKeyManager keyManager;

  SecretSignerStream(EncryptionKeyManager keyManager, InputStream stream) {
    this.keyManager = keyManager;
    this.stream = stream;
  }

  @Override
  public StreamSigner getKeyFor(EncryptionKey encryptionKey) {
    return getStreamSigner(encryptionKey);
  }

  @Override
  public SignerInputStream apply(StreamSigner streamSigner) {
    return createSignerStream(streamSigner);
  }

  public StreamSigner getStreamSigner(EncryptionKey encryptionKey) {
    return encryptionKey.getStreamSigner(keyManager.passphrase);
  }

  public SignerInputStream createSignerStream(StreamSigner streamSigner) {
    return new SignerInputStream(stream, streamSigner);
  }
}
