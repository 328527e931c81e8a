/*
 * Caches the largest row modification time already uploaded for the local node, with -1 meaning
 * not yet known. The first read loads it from a marker file in the data directory if that file was
 * modified less than a week ago. Otherwise it asks the backup server for the local node's value.
 * setMaxUploadedRowModificationTime updates both the cache and the marker file, and reset clears
 * both, so the next read loads the value again.
 */
package com.lanvavo.backend.database;

import com.lanvavo.backend.config.ConnectionFactory;
import com.lanvavo.backend.node.LocalNodeIdProvider;
import com.lanvavo.backend.server.BackupServerClient;
import com.lanvavo.io.FileReadabilityChecker;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.nio.file.Path;
import java.nio.file.attribute.BasicFileAttributes;

@Singleton
public class MaxUploadedTimeStore {

  private final ConnectionFactory pathProvider;
  private final BackupServerClient rowModificationTimeSource;
  private final LocalNodeIdProvider nodeIdProvider;
  /**
   * -1 or lower means unknown; the field is volatile so the unlocked first check sees values
   * written under the lock.
   */
  private volatile long maxUploadedRowModificationTime = -1;
  private final Object lock = new Object();

  @Inject
  public MaxUploadedTimeStore(ConnectionFactory pathProvider, BackupServerClient rowModificationTimeSource, LocalNodeIdProvider nodeIdProvider) {
    this.pathProvider = pathProvider;
    this.rowModificationTimeSource = rowModificationTimeSource;
    this.nodeIdProvider = nodeIdProvider;
  }

  private Path getMarkerFilePath() {
    return pathProvider.getDataDir().resolve("MaxUploadedRowModificationTime.txt");
  }

  public long getMaxUploadedRowModificationTime() {
    // Double-checked: the unlocked test avoids locking once a value is cached, and the second test
    // inside the lock stops two threads from both loading it. If the server returns -1 or lower,
    // the next call loads again.
    if (maxUploadedRowModificationTime <= -1) {
      synchronized (lock) {
        if (maxUploadedRowModificationTime <= -1) {
          Long markerFileTime = null;
          if (isMarkerFileRecent()) {
            markerFileTime = FileReadabilityChecker.readLong(getMarkerFilePath());
          }
          if (markerFileTime == null) {
            maxUploadedRowModificationTime = this.rowModificationTimeSource.getMaxUploadedRowModificationTime(nodeIdProvider.getLocalNodeId());
          } else {
            maxUploadedRowModificationTime = markerFileTime;
          }
        }
      }
    }
    return maxUploadedRowModificationTime;
  }

  private boolean isMarkerFileRecent() {
    try {
      Path markerFilePath = getMarkerFilePath();
      if (!(FileReadabilityChecker.exists(markerFilePath))) {
        return false;
      }
      BasicFileAttributes attr = FileReadabilityChecker.readAttributes(markerFilePath);
      if (attr == null) {
        return false;
      }
      long lastModTime = attr.lastModifiedTime().toMillis();
      long age = System.currentTimeMillis() - lastModTime;
      // A modification time in the future means the file is not used.
      if (age < 0) {
        return false;
      }
      // one week in milliseconds
      return age < 604800000L;
    } catch (Throwable t) {
      // Any error while reading the file's attributes counts as not recent, so the value is taken
      // from the server.
      return false;
    }
  }

  public void setMaxUploadedRowModificationTime(long maxUploadedRowModificationTime) {
    synchronized (lock) {
      this.maxUploadedRowModificationTime = maxUploadedRowModificationTime;
      FileReadabilityChecker.writeLong(getMarkerFilePath(), maxUploadedRowModificationTime);
    }
  }

  void reset() {
    synchronized (lock) {
      this.maxUploadedRowModificationTime = -1;
      FileReadabilityChecker.delete(getMarkerFilePath());
    }
  }
}
