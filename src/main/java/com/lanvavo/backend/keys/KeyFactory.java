package com.lanvavo.backend.keys;

import com.google.protobuf.ByteString;
import com.lanvavo.protocol.ServerAndClientProtos.UserEncryptionKeys;
import com.lanvavo.topsecret.EncryptionPathChecker;

import java.nio.file.Path;

import javax.crypto.Cipher;

import org.keyczar.DefaultKeyType;
import org.keyczar.GenericKeyczar;
import org.keyczar.KeyMetadata;
import org.keyczar.KeyVersion;
import org.keyczar.RsaPrivateKey;
import org.keyczar.enums.KeyPurpose;
import org.keyczar.enums.KeyStatus;
import org.keyczar.exceptions.KeyczarException;
import org.keyczar.interfaces.KeyczarReader;
import org.keyczar.util.Util;

/**
 * Makes {@link EncryptionKey}s: from keys the server sent, or new ones generated with keyczar and the JCE.
 * Key sets are kept as text: the metadata JSON, then one line of key JSON per version (keyczar writes
 * JSON without line breaks).
 */
public final class KeyFactory {
  private static final String KEY_SET_NAME = "lanvavo";

  private KeyFactory() {
  }

  /** The key of {@code keys}, or null when they lack the material every key has. */
  public static EncryptionKey create(UserEncryptionKeys keys, Path dir) {
    // Public key and locked keys are optional; these three fields are not.
    if (!keys.hasCrypter() || !keys.hasSigner() || !keys.hasLegacyKey()) {
      return null;
    }
    return new EncryptionKey(keys, dir);
  }

  /**
   * A new key for this device. It keeps the passphrase material of {@code passphraseKey}, so what was
   * encrypted for it stays readable; without such a key, a valid passphrase gets new material.
   */
  public static EncryptionKey createLocal(EncryptionKey passphraseKey, Path dir, String passphrase) throws Exception {
    UserEncryptionKeys.Builder keys = UserEncryptionKeys.newBuilder()
        .setCrypter(newKeySet(KeyPurpose.DECRYPT_AND_ENCRYPT, DefaultKeyType.AES))
        .setSigner(newKeySet(KeyPurpose.SIGN_AND_VERIFY, DefaultKeyType.HMAC_SHA1))
        .setLegacyKey(ByteString.copyFrom(CryptoUtil.newKey()));
    if (passphraseKey != null) {
      // The public key and the locked bytes are copied unchanged, so the same passphrase still
      // unlocks them.
      keys.setPublicKey(passphraseKey.toKeys().getPublicKey()).setLockedKeys(passphraseKey.toKeys().getLockedKeys());
    } else if (EncryptionPathChecker.isValid(passphrase)) {
      GenericKeyczar rsa = generate(KeyPurpose.DECRYPT_AND_ENCRYPT, DefaultKeyType.RSA_PRIV);
      KeyMetadata publicMetadata = new KeyMetadata(KEY_SET_NAME, KeyPurpose.ENCRYPT, DefaultKeyType.RSA_PUB);
      publicMetadata.addVersion(new KeyVersion(1, KeyStatus.PRIMARY, false));
      Object publicKey = ((RsaPrivateKey) rsa.getKey(rsa.getMetadata().getPrimaryVersion())).getPublic();
      UserEncryptionKeys secrets = UserEncryptionKeys.newBuilder()
          .setCrypter(toText(rsa))
          .setSigner(newKeySet(KeyPurpose.SIGN_AND_VERIFY, DefaultKeyType.HMAC_SHA1))
          .setLegacyKey(ByteString.copyFrom(CryptoUtil.newKey()))
          .build();
      // The key's toString is its JSON, as in toText, which gives the metadata line followed by
      // version 1.
      keys.setPublicKey(publicMetadata + "\n" + publicKey).setLockedKeys(ByteString.copyFrom(lock(secrets, passphrase)));
    }
    return new EncryptionKey(keys.build(), dir);
  }

  /** Salt, IV and the AES/GCM encryption of {@code secrets} under the key derived from the passphrase. */
  private static byte[] lock(UserEncryptionKeys secrets, String passphrase) throws Exception {
    byte[] salt = Util.rand(CryptoUtil.SALT_SIZE);
    byte[] iv = Util.rand(CryptoUtil.GCM_IV_SIZE);
    Cipher cipher = CryptoUtil.passphraseCipher(Cipher.ENCRYPT_MODE, passphrase, salt, iv);
    // Salt, IV and ciphertext in this order, matching the offsets unlock reads.
    return Util.cat(salt, iv, cipher.doFinal(secrets.toByteArray()));
  }

  private static String newKeySet(KeyPurpose purpose, DefaultKeyType type) throws KeyczarException {
    return toText(generate(purpose, type));
  }

  /** A key set with one new primary version, made by keyczar in memory. */
  private static GenericKeyczar generate(KeyPurpose purpose, DefaultKeyType type) throws KeyczarException {
    // The set starts with metadata only; addVersion then makes version 1 its primary.
    GenericKeyczar keyczar = new GenericKeyczar(reader(new KeyMetadata(KEY_SET_NAME, purpose, type).toString()));
    keyczar.addVersion(KeyStatus.PRIMARY);
    return keyczar;
  }

  private static String toText(GenericKeyczar keyczar) {
    StringBuilder text = new StringBuilder(keyczar.getMetadata().toString());
    for (KeyVersion version : keyczar.getMetadata().getVersions()) {
      // reader looks up version n on line n, so versions have to be numbered 1, 2, ... in this
      // order.
      text.append('\n').append(keyczar.getKey(version));
    }
    return text.toString();
  }

  /** Reads a key set kept as text. */
  static KeyczarReader reader(String keySet) {
    // A version number past the last line fails with ArrayIndexOutOfBoundsException.
    final String[] lines = keySet.split("\n");
    return new KeyczarReader() {
      @Override
      public String getMetadata() {
        return lines[0];
      }

      @Override
      public String getKey(int version) {
        return lines[version];
      }

      @Override
      public String getKey() throws KeyczarException {
        return lines[KeyMetadata.read(lines[0]).getPrimaryVersion().getVersionNumber()];
      }
    };
  }
}
