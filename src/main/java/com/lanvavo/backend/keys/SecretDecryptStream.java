/*
 * Key operation behind EncryptionKeyManager.decryptStream, for streams written by
 * createEncryptedStream. getKeyFor gets a key's passphrase crypter for the manager's current
 * passphrase. apply uses it to decrypt the per-stream key and IV from the already parsed header,
 * then wraps the remaining stream in a decrypting CipherInputStream.
 */
package com.lanvavo.backend.keys;

import com.lanvavo.protocol.ClientProtos;

import java.io.InputStream;

import javax.crypto.CipherInputStream;

import org.keyczar.Crypter;

class SecretDecryptStream extends KeyOperation<Crypter, CipherInputStream> {
  final InputStream stream;
  final ClientProtos.TopSecretDataBlockHeader header;
  final EncryptionKeyManager keyManager;

  SecretDecryptStream(EncryptionKeyManager keyManager, ClientProtos.TopSecretDataBlockHeader header, InputStream stream) {
    this.keyManager = keyManager;
    this.header = header;
    this.stream = stream;
  }

  @Override
  public Crypter getKeyFor(EncryptionKey encryptionKey) {
    return getCrypter(encryptionKey);
  }

  @Override
  public CipherInputStream apply(Crypter crypter) throws Exception {
    return decryptToStream(crypter);
  }

  public Crypter getCrypter(EncryptionKey encryptionKey) {
    return encryptionKey.getPassphraseCrypter(keyManager.passphrase);
  }

  public CipherInputStream decryptToStream(Crypter crypter) throws Exception {
    // A null crypter is raised as an exception so runWithFallback tries other keys.
    if (crypter == null) {
      throw new Exception("Private decrypter was null");
    }
    byte[] key = crypter.decrypt(header.getEncryptedEncryptionKey().toByteArray());
    byte[] iv = crypter.decrypt(header.getEncryptedIv().toByteArray());
    return keyManager.createDecryptStream(stream, iv, key, false);
  }
}
