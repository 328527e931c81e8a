package com.lanvavo.backend.keys;

import java.util.Arrays;

import org.keyczar.Keyczar;
import org.keyczar.Signer;
import org.keyczar.util.Util;

/**
 * Verifies a signature from which the 5-byte keyczar header was dropped: the header of the signing key is
 * put back in front before keyczar verifies it.
 */
class VerifyOperation extends KeyOperation<Signer, Boolean> {
  final EncryptionKeyManager keyManager;
  final boolean useSecretKeys;
  final byte[] signature;
  final byte[] message;

  VerifyOperation(EncryptionKeyManager keyManager, boolean useSecretKeys, byte[] signature, byte[] message) {
    this.keyManager = keyManager;
    this.useSecretKeys = useSecretKeys;
    this.signature = signature;
    this.message = message;
  }

  @Override
  public Signer getKeyFor(EncryptionKey encryptionKey) {
    try {
      // With passphrase keys a wrong passphrase throws and becomes an IllegalStateException, not a
      // false result.
      return useSecretKeys ? encryptionKey.getPassphraseSigner(keyManager.passphrase) : encryptionKey.getSigner();
    } catch (Exception e) {
      throw new IllegalStateException("No signer in key " + encryptionKey.getId(), e);
    }
  }

  @Override
  public Boolean apply(Signer signer) throws Exception {
    // Every signature of a key starts with the same header: the format version and the key hash
    byte[] header = Arrays.copyOf(signer.sign(new byte[0]), Keyczar.HEADER_SIZE);
    // A signature that still has its header gets it twice and does not verify.
    return signer.verify(message, Util.cat(header, signature));
  }

  /** A signature that does not verify lets the next key try. */
  @Override
  boolean isValid(Boolean verified) {
    // Null fails as well.
    return Boolean.TRUE.equals(verified);
  }
}
