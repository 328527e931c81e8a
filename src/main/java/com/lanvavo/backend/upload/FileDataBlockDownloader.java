package com.lanvavo.backend.upload;

import com.lanvavo.backend.database.FileDataBlockDatabase;
import com.lanvavo.backend.server.BackupServerClient;
import com.lanvavo.backend.util.ListCompressor;
import com.lanvavo.events.NodeChangedEvent;
import com.lanvavo.logging.AppLog;
import com.lanvavo.protocol.CommonProtos;
import com.lanvavo.protocol.ServerAndClientProtos$FileDataBlockListGroupInterval;
import com.lanvavo.protocol.ServerAndClientProtos$FileDataBlockListGroupIntervalRequest;
import com.lanvavo.protocol.ServerAndClientProtos.FileDataBlockList;
import com.lanvavo.protocol.ServerAndClientProtos.FileDataBlockListGroup;
import com.google.common.eventbus.Subscribe;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.util.List;

import javax.inject.Provider;

/**
 * Answers a repair request, a locked NodeChangedEvent, by downloading the node's file versions from
 * the backup server into the database. Unlocked events are the database's change notices and are
 * left alone.
 */
@Singleton
public class FileDataBlockDownloader {

  private final BackupServerClient backupClient;
  private final Provider<FileDataBlockDatabase> databaseProvider;

  @Inject
  FileDataBlockDownloader(BackupServerClient backupClient, Provider<FileDataBlockDatabase> databaseProvider) {
    this.backupClient = backupClient;
    this.databaseProvider = databaseProvider;
  }

  @Subscribe
  public void onNodeChanged(NodeChangedEvent<?> event) throws Exception {
    // Only locked events are repair requests; answering unlocked ones would download on every
    // database change.
    if (!event.isLocked()) {
      return;
    }
    CommonProtos.NodeID nodeId = event.getNodeId();
    // One request lists every interval; each group is then fetched on its own.
    List<ServerAndClientProtos$FileDataBlockListGroupInterval> intervals = backupClient.getFileDataBlockListGroupIntervals(
        ServerAndClientProtos$FileDataBlockListGroupIntervalRequest.newBuilder().setNodeID(nodeId).build()).getIntervalsList();
    AppLog.info("Downloading " + intervals.size() + " file<->data-block groups of node " + nodeId.getId());
    // The database is taken once per repair, not when this singleton is built.
    FileDataBlockDatabase database = databaseProvider.get();
    for (ServerAndClientProtos$FileDataBlockListGroupInterval interval : intervals) {
      FileDataBlockListGroup group = backupClient.downloadFileDataBlockListGroup(nodeId, interval);
      // An unsupported compression throws IOException and ends the repair; groups saved before it
      // stay saved, and the bus logs the failure.
      FileDataBlockList list = ListCompressor.decompress(group.getListData(), group.getCompressionAlghorithm());
      // No node change is posted, so the consistency check asks for no other repair, and no write
      // batch is used, so the rows keep the server's row modification times.
      database.saveFileDataBlocks(list, true, false, true, false, true, false, false);
    }
  }
}
