package com.lanvavo.backend.keys;

import com.lanvavo.logging.AppLog;

import java.io.IOException;
import java.nio.file.Files;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The user's key versions in memory. Keys it takes in are written to their files when missing. The default
 * key encrypts and signs new data; the active keys are the ones decryption tries first.
 */
public class KeyStore {
  /**
   * Insertion-ordered; since keys are equal by id, a key whose id is already present is not added
   * again.
   */
  private final Set<EncryptionKey> keys = new LinkedHashSet<>();
  private EncryptionKey defaultKey;
  private EncryptionKey passphraseKey;
  private EncryptionKey activeKey;
  private EncryptionKey activePassphraseKey;

  /** True while there is no default key: the keys still have to be read, downloaded or made. */
  public synchronized boolean needsSync() {
    return defaultKey == null;
  }

  /** A copy of the keys. */
  public synchronized Set<EncryptionKey> getKeys() {
    // Callers can iterate over the copy without holding the lock.
    return new LinkedHashSet<>(keys);
  }

  /** Whether a key holds passphrase material, needed for top-secret data. */
  public synchronized boolean hasKeys() {
    return keys.stream().anyMatch(EncryptionKey::isPassphraseKey);
  }

  public synchronized boolean isEmpty() {
    return keys.isEmpty();
  }

  public synchronized EncryptionKey getPassphraseKey() {
    return passphraseKey;
  }

  public synchronized void setPassphraseKey(EncryptionKey key) {
    passphraseKey = key;
    // Cleared, so getActiveKey(true) falls back to the new passphrase key.
    activePassphraseKey = null;
  }

  public synchronized EncryptionKey getDefaultKey() {
    return defaultKey;
  }

  public synchronized EncryptionKey getActiveKey(boolean usePassphrase) {
    if (usePassphrase) {
      return activePassphraseKey != null ? activePassphraseKey : passphraseKey;
    }
    return activeKey != null ? activeKey : defaultKey;
  }

  public synchronized void setActiveKey(EncryptionKey key, boolean usePassphrase) {
    if (usePassphrase) {
      activePassphraseKey = key;
    } else {
      activeKey = key;
    }
  }

  public synchronized EncryptionKey find(String id) {
    for (EncryptionKey key : keys) {
      if (key.getId().equals(id)) {
        return key;
      }
    }
    return null;
  }

  public synchronized void removeAll(Set<EncryptionKey> removed) {
    keys.removeAll(removed);
    // A removed default key makes needsSync true again.
    if (removed.contains(defaultKey)) {
      defaultKey = null;
    }
    if (removed.contains(passphraseKey)) {
      passphraseKey = null;
    }
    if (removed.contains(activeKey)) {
      activeKey = null;
    }
    if (removed.contains(activePassphraseKey)) {
      activePassphraseKey = null;
    }
  }

  /** Adds keys from the server. */
  public synchronized void putAll(Set<EncryptionKey> added) throws IOException {
    for (EncryptionKey key : added) {
      // Written before it is added: if writing throws, this key and the rest are not added, while
      // the earlier ones stay.
      write(key);
      keys.add(key);
    }
    if (defaultKey == null && !keys.isEmpty()) {
      // The first key in insertion order, which may be one added before this call.
      defaultKey = keys.iterator().next();
    }
  }

  /** Adds the primary key from the server, which becomes the default key. */
  public synchronized void add(EncryptionKey key) throws IOException {
    write(key);
    // Removing first replaces a key with the same id by this instance and moves it to the end of
    // the order.
    keys.remove(key);
    keys.add(key);
    defaultKey = key;
    // Cleared, so getActiveKey(false) gives the new default key.
    activeKey = null;
  }

  /** Adds a key of this device, which becomes the default key, and the passphrase key if it is one. */
  public synchronized void store(EncryptionKey key) {
    try {
      write(key);
    } catch (IOException e) {
      // A failed write is only logged; the key is still used from memory.
      AppLog.error("Unable to write encryption keys", e, key.path);
    }
    keys.add(key);
    defaultKey = key;
    activeKey = null;
    if (key.isPassphraseKey()) {
      setPassphraseKey(key);
    }
  }

  private static void write(EncryptionKey key) throws IOException {
    // An existing file is kept; its name comes from the id, so it holds keys with the same id.
    if (!Files.exists(key.path)) {
      Files.createDirectories(key.path.getParent());
      Files.write(key.path, key.toKeys().toByteArray());
    }
  }
}
