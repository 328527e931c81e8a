/*
 * Key operation behind EncryptionKeyManager.decryptSecret. getKeyFor derives the key's secret from
 * the current passphrase, and apply decrypts input laid out the way encryptWithSecret writes it.
 */
package com.lanvavo.backend.keys;

import java.util.Arrays;

class SecretKeyDecrypt extends KeyOperation<byte[], byte[]> {
  final byte[] data;
  final EncryptionKeyManager keyManager;

  SecretKeyDecrypt(EncryptionKeyManager keyManager, byte[] data) {
    this.keyManager = keyManager;
    this.data = data;
  }

  @Override
  public byte[] getKeyFor(EncryptionKey encryptionKey) {
    return getSecret(encryptionKey);
  }

  public byte[] getSecret(EncryptionKey encryptionKey) {
    return encryptionKey.getSecretKey(keyManager.passphrase);
  }

  @Override
  public byte[] apply(byte[] key) {
    // The first 16 bytes are the IV; input shorter than 16 bytes makes copyOfRange throw
    // IllegalArgumentException.
    byte[] iv = Arrays.copyOf(data, 16);
    byte[] ciphertext = Arrays.copyOfRange(data, 16, data.length);
    return CryptoUtil.decrypt(ciphertext, iv, key);
  }
}
