// Stand-in for the product's backup server, which is not rebuilt: keeps in memory what the backend
// uploads and answers from it.
package com.lanvavo.stubs;

import com.google.inject.Singleton;
import com.lanvavo.backend.keys.EncryptionKey;
import com.lanvavo.backend.keys.KeysDownloader;
import com.lanvavo.backend.keys.KeysUploader;
import com.lanvavo.backend.server.BackupServerClient;
import com.lanvavo.protocol.CommonProtos;
import com.lanvavo.protocol.ServerAndClientProtos$FileDataBlockListGroupInterval;
import com.lanvavo.protocol.ServerAndClientProtos$FileDataBlockListGroupIntervalRequest;
import com.lanvavo.protocol.ServerAndClientProtos$FileDataBlockListGroupIntervalResponse;
import com.lanvavo.protocol.ServerAndClientProtos$FileDataBlockListGroupIntervalResponse$Builder;
import com.lanvavo.protocol.ServerAndClientProtos.FileDataBlockList;
import com.lanvavo.protocol.ServerAndClientProtos.FileDataBlockListGroup;
import com.lanvavo.protocol.ServerAndClientProtos.GetAllUserEncryptionKeysResponse;
import com.lanvavo.protocol.ServerAndClientProtos.UploadUserEncryptionKeysResponse;
import com.lanvavo.protocol.ServerAndClientProtos.UserEncryptionKeys;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The backup server in memory. Keys: it keeps every uploaded key version; the first one it got is the
 * primary one. File versions: it keeps the uploaded groups per node and hands them back by their
 * row modification time interval.
 */
@Singleton
public class InMemoryBackupServer implements KeysDownloader, KeysUploader, BackupServerClient {
  private final Map<String, UserEncryptionKeys> keys = new LinkedHashMap<>();
  private final Map<CommonProtos.NodeID, List<FileDataBlockListGroup>> groups = new HashMap<>();
  private final Set<CommonProtos.DataBlockID> dataBlocks = new HashSet<>();

  @Override
  public synchronized UploadUserEncryptionKeysResponse upload(Set<EncryptionKey> uploaded) {
    for (EncryptionKey key : uploaded) {
      keys.putIfAbsent(key.getId(), key.toKeys());
    }
    UploadUserEncryptionKeysResponse.Builder response = UploadUserEncryptionKeysResponse.newBuilder().addAllUserEncryptionKeys(keys.values());
    if (!keys.isEmpty()) {
      response.setPrimaryUserEncryptionKeys(keys.values().iterator().next());
    }
    return response.build();
  }

  @Override
  public synchronized GetAllUserEncryptionKeysResponse downloadAll() {
    GetAllUserEncryptionKeysResponse.Builder response = GetAllUserEncryptionKeysResponse.newBuilder().addAllUserEncryptionKeys(keys.values());
    if (!keys.isEmpty()) {
      response.setPrimaryUserEncryptionKeys(keys.values().iterator().next());
    }
    return response.build();
  }

  /**
   * Stores the group under the node of its first block. The list data is uncompressed (signature
   * None), as the uploader sends it.
   */
  @Override
  public synchronized void upload(FileDataBlockListGroup group) throws Exception {
    FileDataBlockList list = FileDataBlockList.parseFrom(group.getListData());
    if (list.getFileDataBlocksCount() > 0) {
      groups.computeIfAbsent(list.getFileDataBlocks(0).getId().getNodeId(), node -> new ArrayList<>()).add(group);
    }
  }

  @Override
  public synchronized long getMaxUploadedRowModificationTime(CommonProtos.NodeID nodeId) {
    long max = 0;
    for (FileDataBlockListGroup group : groups.getOrDefault(nodeId, new ArrayList<>())) {
      max = Math.max(max, group.getMaximumModificationTime());
    }
    return max;
  }

  @Override
  public synchronized ServerAndClientProtos$FileDataBlockListGroupIntervalResponse getFileDataBlockListGroupIntervals(
      ServerAndClientProtos$FileDataBlockListGroupIntervalRequest request) {
    ServerAndClientProtos$FileDataBlockListGroupIntervalResponse$Builder response = ServerAndClientProtos$FileDataBlockListGroupIntervalResponse.newBuilder();
    for (FileDataBlockListGroup group : getGroups(request.getNodeID())) {
      response.addIntervals(ServerAndClientProtos$FileDataBlockListGroupInterval.newBuilder()
          .setMaximumModificationTime(group.getMaximumModificationTime())
          .setMinimumModificationTime(group.getMinimumModificationTime()).build());
    }
    return response.build();
  }

  /**
   * The first group uploaded for the node with that interval.
   */
  @Override
  public synchronized FileDataBlockListGroup downloadFileDataBlockListGroup(CommonProtos.NodeID nodeId,
      ServerAndClientProtos$FileDataBlockListGroupInterval interval) throws IOException {
    for (FileDataBlockListGroup group : getGroups(nodeId)) {
      if (group.getMaximumModificationTime() == interval.getMaximumModificationTime()
          && group.getMinimumModificationTime() == interval.getMinimumModificationTime()) {
        return group;
      }
    }
    throw new IOException("No group of node " + nodeId.getId() + " from " + interval.getMinimumModificationTime()
        + " to " + interval.getMaximumModificationTime());
  }

  /**
   * The groups uploaded for the node, oldest first.
   */
  public synchronized List<FileDataBlockListGroup> getGroups(CommonProtos.NodeID nodeId) {
    return new ArrayList<>(groups.getOrDefault(nodeId, new ArrayList<>()));
  }

  /**
   * Receives a data block, as the data-block upload (not part of this backend) puts it there.
   */
  public synchronized void addDataBlock(CommonProtos.DataBlockID dataBlockId) {
    dataBlocks.add(dataBlockId);
  }

  @Override
  public synchronized boolean hasDataBlock(CommonProtos.DataBlockID dataBlockId) {
    return dataBlocks.contains(dataBlockId);
  }
}
