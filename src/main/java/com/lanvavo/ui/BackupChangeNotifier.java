package com.lanvavo.ui;

import com.lanvavo.logging.AppLog;
import com.lanvavo.protocol.ServerAndClientProtos;
import com.google.inject.Singleton;

import java.util.List;

/**
 * Tells the UI about changed and uploaded file versions. The UI is not part of this program, so
 * the notices are logged.
 */
@Singleton
public class BackupChangeNotifier {

  /**
   * Only the count is logged, so no file path reaches the log.
   */
  public void onBlocksChanged(List<ServerAndClientProtos.FileDataBlock> fileDataBlocks) {
    AppLog.info("File-data-blocks changed: " + fileDataBlocks.size());
  }

  /**
   * As above, only the number of blocks is logged.
   */
  public void onBlocksUploaded(List<ServerAndClientProtos.FileDataBlock> fileDataBlocks) {
    AppLog.info("File-data-blocks uploaded: " + fileDataBlocks.size());
  }
}
