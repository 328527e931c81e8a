package com.lanvavo.topsecret;

import com.lanvavo.protocol.CommonProtos;

import java.util.Base64;
import java.util.regex.Pattern;

/**
 * Top-secret paths and passphrases. A top-secret path lies under {@link #PREFIX}; the database keeps the
 * rest of it with each name encrypted by the key manager's secret encryption, written as URL-safe Base64
 * without padding.
 */
public final class EncryptionPathChecker {
  public static final String PREFIX = "/lanvavo-tse/";
  private static final int MIN_PASSPHRASE_LENGTH = 8;
  /** The secret encryption writes a 16-byte IV, then AES/CBC blocks of 16 bytes, at least one. */
  private static final int BLOCK_SIZE = 16;
  private static final Pattern URL_SAFE_BASE64 = Pattern.compile("[A-Za-z0-9_-]+");

  private EncryptionPathChecker() {
  }

  /** A passphrase of at least eight characters that are not all blank. */
  public static boolean isValid(String passphrase) {
    // Only blank ends are trimmed, so "  1234567  " is refused, while "1234 5678" passes.
    return passphrase != null && passphrase.trim().length() >= MIN_PASSPHRASE_LENGTH;
  }

  public static boolean isTopSecret(String path) {
    // The bare prefix with its slash counts as top secret; "/lanvavo-tse" without the trailing
    // slash does not.
    return path != null && path.startsWith(PREFIX);
  }

  /** The path moved under the top-secret prefix. */
  public static CommonProtos.FilePath toTopSecretPath(CommonProtos.FilePath filePath) {
    String path = filePath.getPath();
    // A path already under the prefix is returned unchanged, so the prefix is never doubled.
    if (isTopSecret(path)) {
      return filePath;
    }
    int start = 0;
    // Leading slashes are dropped so exactly one follows the prefix: "//a/b" becomes
    // "/lanvavo-tse/a/b".
    while (start < path.length() && path.charAt(start) == '/') {
      start++;
    }
    return filePath.toBuilder().setPath(PREFIX + path.substring(start)).build();
  }

  /** True for a top-secret path with a name that is not in the encrypted form: such a path must not leave the device. */
  public static boolean isTopSecretPath(String path) {
    if (!isTopSecret(path)) {
      return false;
    }
    for (String name : path.substring(PREFIX.length()).split("/")) {
      // Empty names from doubled or trailing slashes are skipped. One plain name is enough to
      // return true.
      if (!name.isEmpty() && !isEncryptedName(name)) {
        return true;
      }
    }
    return false;
  }

  /** URL-safe Base64 without padding of at least two blocks, a whole number of them. */
  private static boolean isEncryptedName(String name) {
    // The pattern has no "=", so a padded name is refused before decoding.
    if (!URL_SAFE_BASE64.matcher(name).matches()) {
      return false;
    }
    try {
      // A length that leaves one character over, such as five, cannot be decoded and counts as
      // plain.
      int length = Base64.getUrlDecoder().decode(name).length;
      // IV plus at least one block gives 32 bytes or more. For example, 48 bytes (64 characters)
      // pass, while 40 bytes fail as not a multiple of 16.
      return length >= 2 * BLOCK_SIZE && length % BLOCK_SIZE == 0;
    } catch (IllegalArgumentException e) {
      return false;
    }
  }
}
