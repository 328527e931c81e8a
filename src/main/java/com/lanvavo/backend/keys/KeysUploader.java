package com.lanvavo.backend.keys;

import com.lanvavo.protocol.ServerAndClientProtos.UploadUserEncryptionKeysResponse;

import java.util.Set;

/**
 * Sends this device's key versions to the backup server.
 */
public interface KeysUploader {

  /** Answers with all keys the server then holds and the primary one. */
  UploadUserEncryptionKeysResponse upload(Set<EncryptionKey> keys) throws Exception;
}
