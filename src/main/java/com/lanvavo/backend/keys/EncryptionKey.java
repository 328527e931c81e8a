package com.lanvavo.backend.keys;

import com.google.common.hash.Hashing;
import com.google.protobuf.InvalidProtocolBufferException;
import com.lanvavo.protocol.ServerAndClientProtos.UserEncryptionKeys;

import java.nio.file.Path;
import java.security.GeneralSecurityException;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;

import org.keyczar.Crypter;
import org.keyczar.Encrypter;
import org.keyczar.Signer;
import org.keyczar.StreamSigner;
import org.keyczar.exceptions.KeyczarException;

/**
 * One version of the user's keys, kept in the file {@link #path}. The material that needs the passphrase
 * is locked under a key derived from it (see {@link UserEncryptionKeys#getLockedKeys()}).
 */
public class EncryptionKey {
  static final String FILE_SUFFIX = ".keys";

  final Path path;
  private final UserEncryptionKeys keys;
  private final String id;
  private String unlockedWith;
  private UserEncryptionKeys unlocked;

  public EncryptionKey(UserEncryptionKeys keys, Path keysDir) {
    this.keys = keys;
    this.id = idOf(keys);
    // The file name comes from the id, so keys with the same id share one file.
    this.path = keysDir.resolve(id + FILE_SUFFIX);
  }

  /** A hash of the serialized keys, so equal keys have the same id on every device. */
  public static String idOf(UserEncryptionKeys keys) {
    // Hex gives two characters per byte, so 16 characters are the first 8 bytes of the hash.
    return Hashing.sha256().hashBytes(keys.toByteArray()).toString().substring(0, 16);
  }

  public String getId() {
    return id;
  }

  public UserEncryptionKeys toKeys() {
    return keys;
  }

  public boolean isPassphraseKey() {
    // Both parts are needed; with only one of them unlock refuses the key.
    return keys.hasPublicKey() && keys.hasLockedKeys();
  }

  /** Encrypts for the passphrase crypter; null for a key made without a passphrase. */
  public Encrypter getPublicEncrypter() throws KeyczarException {
    return keys.hasPublicKey() ? new Encrypter(KeyFactory.reader(keys.getPublicKey())) : null;
  }

  public Crypter getCrypter() {
    try {
      return new Crypter(KeyFactory.reader(keys.getCrypter()));
    } catch (KeyczarException e) {
      throw new IllegalStateException("Unreadable crypter in key " + id, e);
    }
  }

  public Signer getSigner() throws KeyczarException {
    return new Signer(KeyFactory.reader(keys.getSigner()));
  }

  public byte[] getLegacyKey() {
    return keys.getLegacyKey().toByteArray();
  }

  /** Decrypts what {@link #getPublicEncrypter()} encrypted; null when the passphrase does not open the key. */
  public Crypter getPassphraseCrypter(String passphrase) {
    UserEncryptionKeys secrets = unlockQuietly(passphrase);
    try {
      return secrets == null ? null : new Crypter(KeyFactory.reader(secrets.getCrypter()));
    } catch (KeyczarException e) {
      throw new IllegalStateException("Unreadable passphrase crypter in key " + id, e);
    }
  }

  public Signer getPassphraseSigner(String passphrase) throws KeyczarException, BadPaddingException {
    // Unlike the other passphrase getters, a wrong passphrase throws here instead of giving null.
    return new Signer(KeyFactory.reader(unlock(passphrase).getSigner()));
  }

  /** Null when the passphrase does not open the key. */
  public StreamSigner getStreamSigner(String passphrase) {
    UserEncryptionKeys secrets = unlockQuietly(passphrase);
    try {
      return secrets == null ? null : new StreamSigner(new Signer(KeyFactory.reader(secrets.getSigner())));
    } catch (KeyczarException e) {
      throw new IllegalStateException("Unreadable passphrase signer in key " + id, e);
    }
  }

  /** Null when the passphrase does not open the key. */
  public byte[] getSecretKey(String passphrase) {
    UserEncryptionKeys secrets = unlockQuietly(passphrase);
    return secrets == null ? null : secrets.getLegacyKey().toByteArray();
  }

  private UserEncryptionKeys unlockQuietly(String passphrase) {
    try {
      return unlock(passphrase);
    } catch (BadPaddingException e) {
      return null;
    }
  }

  /** Opens the passphrase material. A wrong passphrase fails the GCM tag check with a BadPaddingException. */
  synchronized UserEncryptionKeys unlock(String passphrase) throws BadPaddingException {
    // A null passphrase and a key without passphrase material are reported like a wrong
    // passphrase, so the quiet getters give null for them.
    if (passphrase == null || !isPassphraseKey()) {
      throw new BadPaddingException("No passphrase given, or key " + id + " has no passphrase material");
    }
    // Only a new passphrase runs PBKDF2 again; the same one returns the cached material.
    if (!passphrase.equals(unlockedWith)) {
      byte[] locked = keys.getLockedKeys().toByteArray();
      byte[] salt = Arrays.copyOf(locked, CryptoUtil.SALT_SIZE);
      // Layout: bytes 0-15 salt, 16-27 IV, the rest ciphertext with its 16-byte tag.
      byte[] iv = Arrays.copyOfRange(locked, CryptoUtil.SALT_SIZE, CryptoUtil.SALT_SIZE + CryptoUtil.GCM_IV_SIZE);
      try {
        Cipher cipher = CryptoUtil.passphraseCipher(Cipher.DECRYPT_MODE, passphrase, salt, iv);
        // E.g. a 100-byte locked value decrypts bytes 28 to 99, 72 bytes.
        unlocked = UserEncryptionKeys.parseFrom(cipher.doFinal(locked, salt.length + iv.length, locked.length - salt.length - iv.length));
      } catch (BadPaddingException e) {
        throw e;
      } catch (GeneralSecurityException | InvalidProtocolBufferException e) {
        throw new IllegalStateException("Unable to unlock key " + id, e);
      }
      // Set only after decryption and parsing succeeded, so a failed attempt keeps the previous
      // cache.
      unlockedWith = passphrase;
    }
    return unlocked;
  }

  @Override
  public boolean equals(Object o) {
    // Equal by id only, which is how KeyStore's set tells keys apart.
    return o instanceof EncryptionKey && ((EncryptionKey) o).id.equals(id);
  }

  @Override
  public int hashCode() {
    return id.hashCode();
  }
}
