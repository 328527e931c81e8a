/*
 * Value key for one file version, used to tell whether consecutive rows belong to the same
 * version. Two keys are equal exactly when backup time, file path and node ID all match.
 */
package com.lanvavo.backend.database;

import com.lanvavo.protocol.CommonProtos;

import java.util.Objects;

/**
 * Identifies one file version: its path and node and the backup time that all its blocks share.
 */
public final class FileVersionKey {
  private final long relativeFileBackupTime;
  private final CommonProtos.FilePath filePath;
  private final CommonProtos.NodeID nodeId;

  FileVersionKey(long relativeFileBackupTime, CommonProtos.FilePath filePath, CommonProtos.NodeID nodeId) {
    this.relativeFileBackupTime = relativeFileBackupTime;
    this.filePath = filePath;
    this.nodeId = nodeId;
  }

  @Override
  public boolean equals(Object o) {
    if (!(o instanceof FileVersionKey)) {
      return false;
    }
    FileVersionKey other = (FileVersionKey) o;
    // Protobuf messages compare by field values, so keys built from separate parses of the same
    // row data are equal.
    return relativeFileBackupTime == other.relativeFileBackupTime && filePath.equals(other.filePath) && nodeId.equals(other.nodeId);
  }

  @Override
  public int hashCode() {
    // Hashes the same three fields that equals compares, keeping the two consistent for hash-based
    // collections.
    return Objects.hash(relativeFileBackupTime, filePath, nodeId);
  }
}
