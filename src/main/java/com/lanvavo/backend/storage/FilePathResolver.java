package com.lanvavo.backend.storage;

import com.lanvavo.backend.keys.EncryptionKeyManager;
import com.lanvavo.protocol.CommonProtos;
import com.lanvavo.protocol.ServerAndClientProtos;
import com.lanvavo.protocol.helpers.FilePathHelper;
import com.lanvavo.topsecret.EncryptionPathChecker;
import com.lanvavo.util.BooleanPair;
import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.Singleton;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * Maps top-secret paths between their plain form and the form the database stores. A stored
 * top-secret path keeps the prefix, and each name after it is encrypted on its own with the
 * deterministic secret encryption and written as URL-safe Base64 without padding, so equal paths
 * give equal text and the stored paths still form a tree. The local path of a top-secret file is
 * stored as the prefix and its whole text encrypted as one name. Encrypting needs the secret key,
 * so without a verified passphrase it fails. Mapping is idempotent: a path already in stored form
 * is left as it is.
 */
@Singleton
public class FilePathResolver {

  private static final String PREFIX = EncryptionPathChecker.PREFIX;

  private final Provider<EncryptionKeyManager> keyManagerProvider;

  @Inject
  public FilePathResolver(Provider<EncryptionKeyManager> keyManagerProvider) {
    this.keyManagerProvider = keyManagerProvider;
  }

  public boolean isTopSecret(CommonProtos.FilePath filePath) {
    return EncryptionPathChecker.isTopSecret(filePath.getPath());
  }

  /**
   * The local path of a top-secret file would show its name, so it is stored encrypted too.
   */
  public boolean needsLocalPathMapping(String filePath) {
    return EncryptionPathChecker.isTopSecret(filePath);
  }

  public String mapLocalPath(String localPath) throws Exception {
    // A path already stored is returned as it is, so mapping twice gives the same text.
    if (isStored(localPath)) {
      return localPath;
    }
    return PREFIX + encrypt(localPath);
  }

  public CommonProtos.FilePath mapFilePath(CommonProtos.FilePath filePath) throws Exception {
    String storedPath = toStoredPath(filePath.getPath());
    // The same instance comes back when the path needs no mapping.
    return storedPath.equals(filePath.getPath()) ? filePath : FilePathHelper.create(storedPath);
  }

  public String toStoredPath(String path) throws Exception {
    // Only plain top-secret paths are encrypted; stored and ordinary paths pass unchanged.
    return EncryptionPathChecker.isTopSecretPath(path) ? mapNames(path, true) : path;
  }

  /**
   * The file path and local path as shown: stored top-secret forms decrypted, the rest as they are.
   */
  public BooleanPair<String, String> resolvePaths(CommonProtos.FilePath filePath, CommonProtos.FilePath localFilePath) throws Exception {
    return new BooleanPair<>(toPlainPath(filePath.getPath()), toPlainLocalPath(localFilePath.getPath()));
  }

  /**
   * Where the block's file lies on this device: its local path, or else its file path, a
   * top-secret one without the prefix.
   */
  public String getLocalPath(ServerAndClientProtos.FileDataBlock fileDataBlock) throws Exception {
    if (!fileDataBlock.getLocalFilePath().getPath().isEmpty()) {
      return toPlainLocalPath(fileDataBlock.getLocalFilePath().getPath());
    }
    String path = toPlainPath(fileDataBlock.getId().getFilePath().getPath());
    // Keeps the prefix's last character, so the result starts with it; with a prefix of length 5
    // the path is kept from index 4 on.
    return EncryptionPathChecker.isTopSecret(path) ? path.substring(PREFIX.length() - 1) : path;
  }

  private String toPlainPath(String path) throws Exception {
    return isStored(path) ? mapNames(path, false) : path;
  }

  /**
   * Encrypts or decrypts each name after the prefix; empty names stay empty.
   */
  private String mapNames(String path, boolean encrypt) throws Exception {
    // The limit -1 keeps trailing empty names, so doubled or trailing separators survive the round
    // trip; "a//b/" splits into a, empty, b, empty.
    String[] names = path.substring(PREFIX.length()).split("/", -1);
    StringBuilder mapped = new StringBuilder(PREFIX);
    for (int i = 0; i < names.length; i++) {
      if (i > 0) {
        mapped.append('/');
      }
      if (!names[i].isEmpty()) {
        mapped.append(encrypt ? encrypt(names[i]) : decrypt(names[i]));
      }
    }
    return mapped.toString();
  }

  private String toPlainLocalPath(String localPath) throws Exception {
    // A local path is decrypted as one name, never split at separators, matching mapLocalPath.
    return isStored(localPath) ? decrypt(localPath.substring(PREFIX.length())) : localPath;
  }

  private static boolean isStored(String path) {
    // Stored form is recognized as top-secret but no longer as a plain top-secret path; both
    // checks are needed to tell it from one.
    return EncryptionPathChecker.isTopSecret(path) && !EncryptionPathChecker.isTopSecretPath(path);
  }

  private String encrypt(String name) throws Exception {
    // The key manager is asked for only when a name is actually encrypted or decrypted.
    byte[] encrypted = keyManagerProvider.get().encryptWithSecret(name.getBytes(StandardCharsets.UTF_8));
    return Base64.getUrlEncoder().withoutPadding().encodeToString(encrypted);
  }

  private String decrypt(String name) throws Exception {
    // A name that is not URL-safe Base64 makes decode throw IllegalArgumentException before any
    // decryption.
    byte[] plain = keyManagerProvider.get().decryptSecret(Base64.getUrlDecoder().decode(name));
    return new String(plain, StandardCharsets.UTF_8);
  }
}
