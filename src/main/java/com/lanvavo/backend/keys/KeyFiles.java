package com.lanvavo.backend.keys;

import java.nio.file.Files;
import java.nio.file.Path;

/**
 * The files in which older versions kept their single key: the key sets and raw keys that
 * {@link LegacyKeyReader#readLegacy} turns into one {@link EncryptionKey}, plus the verifier key set and the
 * metadata, which the current format no longer needs (an HMAC signer verifies; the id is a hash).
 */
public final class KeyFiles {

  private KeyFiles() {
  }

  public static boolean hasLegacyFiles(Path dir) {
    // Any one file is enough, so this can be true while a file readLegacy reads is absent.
    for (Path file : new Path[]{secretKeyFile(dir), privateKeyFile(dir), publicKeyFile(dir), signerKeyFile(dir), verifierKeyFile(dir), legacyKeyFile(dir), metaKeyFile(dir)}) {
      if (Files.exists(file)) {
        return true;
      }
    }
    return false;
  }

  /** The passphrase material, locked as in {@code UserEncryptionKeys.lockedKeys}. */
  public static Path secretKeyFile(Path dir) {
    return dir.resolve("secret");
  }

  /** The AES key set of encryptWithPrivate. */
  public static Path privateKeyFile(Path dir) {
    return dir.resolve("private");
  }

  /** The RSA public key set. */
  public static Path publicKeyFile(Path dir) {
    return dir.resolve("public");
  }

  /**
   * The HMAC key set readLegacy uses as the signer.
   */
  public static Path signerKeyFile(Path dir) {
    return dir.resolve("signer");
  }

  public static Path verifierKeyFile(Path dir) {
    return dir.resolve("verifier");
  }

  /** The raw AES key. */
  public static Path legacyKeyFile(Path dir) {
    return dir.resolve("legacy");
  }

  /**
   * Not read by readLegacy.
   */
  public static Path metaKeyFile(Path dir) {
    return dir.resolve("meta");
  }
}
