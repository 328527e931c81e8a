package com.lanvavo.backend.upload;

import com.lanvavo.backend.server.BackupServerClient;
import com.lanvavo.protocol.CommonProtos;
import com.lanvavo.protocol.ServerAndClientProtos;
import com.lanvavo.protocol.helpers.DataBlockIDHelper;
import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.List;

/**
 * Tells which data blocks of a file version are not on the backup server yet. Placeholder blocks
 * of small and large files hold no data and never wait.
 */
public class DataBlockIdResolver {
  private final BackupServerClient backupServerClient;

  @Inject
  DataBlockIdResolver(BackupServerClient backupServerClient) {
    this.backupServerClient = backupServerClient;
  }

  /**
   * Each id appears once, in order of first use; the list is empty when every block is already on
   * the server.
   */
  public List<CommonProtos.DataBlockID> resolve(ServerAndClientProtos.FileDataBlockList fileVersion) throws Exception {
    List<CommonProtos.DataBlockID> missing = new ArrayList<>();
    for (ServerAndClientProtos.FileDataBlock block : fileVersion.getFileDataBlocksList()) {
      CommonProtos.DataBlockID dataBlockId = block.getId().getDataBlockId();
      // Checking the list first avoids asking the server again for a block used twice in one
      // version.
      if (DataBlockIDHelper.isNonEmptyDataBlock(dataBlockId) && !missing.contains(dataBlockId)
          && !backupServerClient.hasDataBlock(dataBlockId)) {
        missing.add(dataBlockId);
      }
    }
    return missing;
  }
}
