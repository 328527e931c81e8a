/*
 * Key operation behind EncryptionKeyManager.decryptStreamWithKey. getKeyFor takes a key's legacy
 * key bytes, and apply builds a decrypting CipherInputStream over the stored stream and IV.
 * Passing raw=false makes createDecryptStream use CryptoUtil.cipherFor, the same call
 * createEncryptedStreamWithKey uses to encrypt.
 */
package com.lanvavo.backend.keys;

import java.io.InputStream;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.CipherInputStream;
import javax.crypto.NoSuchPaddingException;

class DecryptStream extends KeyOperation<byte[], CipherInputStream> {
  final InputStream stream;
  final byte[] iv;
  final EncryptionKeyManager keyManager;

  DecryptStream(EncryptionKeyManager keyManager, InputStream stream, byte[] iv) {
    this.keyManager = keyManager;
    this.stream = stream;
    this.iv = iv;
  }

  @Override
  public byte[] getKeyFor(EncryptionKey encryptionKey) {
    return getLegacyKey(encryptionKey);
  }

  @Override
  public CipherInputStream apply(byte[] legacyKey) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException {
    // A new CipherInputStream is built over the same source on each fallback attempt.
    return keyManager.createDecryptStream(stream, iv, legacyKey, false);
  }

  public byte[] getLegacyKey(EncryptionKey encryptionKey) {
    return encryptionKey.getLegacyKey();
  }
}
