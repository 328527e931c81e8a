package com.lanvavo.backend.keys;

import com.lanvavo.logging.AppLog;

import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.Security;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

import org.keyczar.util.Util;

/**
 * The JCE side of the keys: raw AES keys and IVs. {@link #cipherFor} is AES/CBC with padding, used for
 * streams and the secret encryption; {@link #secretCipherFor} is the raw AES/CTR of the legacy format.
 */
public final class CryptoUtil {
  /** The format version whose data is encrypted with {@link #secretCipherFor}, read by decryptLegacyStream. */
  public static final int LEGACY_VERSION = 1;
  static final int SALT_SIZE = 16;
  /**
   * 12 bytes, the IV length AES/GCM is built around; salt and IV sizes fix the offsets of the
   * locked key layout.
   */
  static final int GCM_IV_SIZE = 12;
  /**
   * 32 bytes, so keys are 256-bit AES.
   */
  private static final int KEY_SIZE = 32;
  /**
   * 16 bytes, the AES block size that CBC and CTR take as IV.
   */
  private static final int IV_SIZE = 16;
  private static final int PASSPHRASE_ITERATIONS = 100_000;

  private CryptoUtil() {
  }

  /** Lifts the key-length limit of older JREs, which would refuse 256-bit AES keys. */
  public static void init() {
    // The JCE reads this property when it first checks its policy, so init has to run before any
    // cipher is made.
    Security.setProperty("crypto.policy", "unlimited");
    try {
      // 32 * 8 = 256 bits.
      if (Cipher.getMaxAllowedKeyLength("AES") < KEY_SIZE * 8) {
        AppLog.error("The JRE does not allow 256-bit AES keys");
      }
    } catch (NoSuchAlgorithmException e) {
      AppLog.error("AES is not available", e);
    }
  }

  public static byte[] newKey() {
    return Util.rand(KEY_SIZE);
  }

  public static byte[] newIv() {
    return Util.rand(IV_SIZE);
  }

  public static byte[] encrypt(byte[] data, byte[] iv, byte[] key) throws GeneralSecurityException {
    return cipherFor(Cipher.ENCRYPT_MODE, iv, key).doFinal(data);
  }

  /** Inverts {@link #encrypt}; a wrong key fails with an IllegalArgumentException. */
  public static byte[] decrypt(byte[] data, byte[] iv, byte[] key) {
    try {
      return cipherFor(Cipher.DECRYPT_MODE, iv, key).doFinal(data);
    } catch (GeneralSecurityException e) {
      throw new IllegalArgumentException("Unable to decrypt", e);
    }
  }

  /** Encrypts in the format of {@code version}: {@link #LEGACY_VERSION} for the legacy stream, else the current one. */
  public static byte[] encryptVersioned(byte[] data, byte[] iv, int version, byte[] key) throws GeneralSecurityException {
    int mode = Cipher.ENCRYPT_MODE;
    // Version 1 gets CTR without padding; every other version, including unknown ones, gets CBC.
    return (version == LEGACY_VERSION ? secretCipherFor(mode, iv, key) : cipherFor(mode, iv, key)).doFinal(data);
  }

  public static Cipher cipherFor(int mode, byte[] iv, byte[] key) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException {
    Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
    // Init throws unless the IV is 16 bytes and the key 16, 24 or 32 bytes.
    cipher.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
    return cipher;
  }

  public static Cipher secretCipherFor(int mode, byte[] iv, byte[] key) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException {
    // CTR keeps the length of the data and has no padding to check, so a wrong key gives other
    // bytes instead of an exception.
    Cipher cipher = Cipher.getInstance("AES/CTR/NoPadding");
    cipher.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
    return cipher;
  }

  /** AES/GCM under a key derived from the passphrase with PBKDF2, for the passphrase material of a key. */
  static Cipher passphraseCipher(int mode, String passphrase, byte[] salt, byte[] iv) throws GeneralSecurityException {
    // With the same passphrase and salt this gives the same 256-bit key, which is why the salt is
    // kept beside the locked data.
    PBEKeySpec spec = new PBEKeySpec(passphrase.toCharArray(), salt, PASSPHRASE_ITERATIONS, KEY_SIZE * 8);
    byte[] key = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256").generateSecret(spec).getEncoded();
    Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
    // Encryption appends a 128-bit tag; decryption with a wrong key or altered data fails with
    // AEADBadTagException, a BadPaddingException.
    cipher.init(mode, new SecretKeySpec(key, "AES"), new GCMParameterSpec(128, iv));
    return cipher;
  }
}
