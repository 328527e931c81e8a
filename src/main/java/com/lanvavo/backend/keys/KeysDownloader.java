package com.lanvavo.backend.keys;

import com.lanvavo.protocol.ServerAndClientProtos.GetAllUserEncryptionKeysResponse;

/**
 * Fetches the user's uploaded key versions from the backup server.
 */
public interface KeysDownloader {

  /** All uploaded keys and the primary one. */
  GetAllUserEncryptionKeysResponse downloadAll();
}
