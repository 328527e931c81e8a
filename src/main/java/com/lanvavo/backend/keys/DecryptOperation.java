/*
 * Key operation for whole-buffer decryption. EncryptionKeyManager.decrypt hands it to
 * runWithFallback, which calls getKeyFor to take a key's Crypter and then apply to decrypt the
 * stored bytes. It repeats this with other keys if the first attempt fails.
 */
package com.lanvavo.backend.keys;

import org.keyczar.Crypter;
import org.keyczar.exceptions.KeyczarException;

class DecryptOperation extends KeyOperation<Crypter, byte[]> {
  final byte[] data;
  final EncryptionKeyManager keyManager;

  DecryptOperation(EncryptionKeyManager keyManager, byte[] data) {
    this.keyManager = keyManager;
    this.data = data;
  }

  @Override
  public Crypter getKeyFor(EncryptionKey encryptionKey) {
    return getCrypter(encryptionKey);
  }

  @Override
  public byte[] apply(Crypter crypter) throws KeyczarException {
    return decrypt(crypter);
  }

  public Crypter getCrypter(EncryptionKey encryptionKey) {
    return encryptionKey.getCrypter();
  }

  public byte[] decrypt(Crypter crypter) throws KeyczarException {
    return crypter.decrypt(data);
  }
}
