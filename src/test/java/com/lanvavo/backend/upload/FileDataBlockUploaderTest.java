/*
 * Drives FileDataBlockUploader through the application that Main.start builds on a temporary
 * folder, taking the database, uploader, in-memory server and local node id from the injector.
 * Each test writes rows through the database, runs uploadNewDataBlocks(true), then decodes and
 * checks the groups the server holds for the local node. The tests cover a single grouped upload
 * with its minimum and maximum row times, dropping of uploaded obsolete rows, refusal of a plain
 * top-secret path, and a version that waits until its data block is on the server. tearDown stops
 * the uploader before closing the database.
 */
package com.lanvavo.backend.upload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.lanvavo.Main;
import com.lanvavo.backend.database.FileDataBlockDatabase;
import com.lanvavo.backend.database.H2DatabaseBase;
import com.lanvavo.backend.node.LocalNodeIdProvider;
import com.lanvavo.protocol.CommonProtos;
import com.lanvavo.protocol.ServerAndClientProtos.FileDataBlock;
import com.lanvavo.protocol.ServerAndClientProtos.FileDataBlockList;
import com.lanvavo.protocol.ServerAndClientProtos.FileDataBlockListGroup;
import com.lanvavo.protocol.helpers.FileChecksumHelper;
import com.lanvavo.protocol.helpers.FileDataBlockIDHelper;
import com.lanvavo.protocol.helpers.FilePathHelper;
import com.lanvavo.stubs.InMemoryBackupServer;
import com.google.inject.Injector;
import com.google.protobuf.ByteString;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FileDataBlockUploaderTest {
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  private Injector injector;
  private FileDataBlockDatabase db;
  private FileDataBlockUploader uploader;
  private InMemoryBackupServer server;
  private CommonProtos.NodeID local;

  @Before
  public void setUp() throws Exception {
    injector = Main.start(tmp.newFolder("data").toPath());
    db = injector.getInstance(FileDataBlockDatabase.class);
    uploader = injector.getInstance(FileDataBlockUploader.class);
    server = injector.getInstance(InMemoryBackupServer.class);
    local = injector.getInstance(LocalNodeIdProvider.class).getLocalNodeId();
  }

  @After
  public void tearDown() {
    uploader.stop();
    db.close();
  }

  private static CommonProtos.FilePath path(String path) {
    return FilePathHelper.create(path);
  }

  private static FileDataBlockList decode(FileDataBlockListGroup group) throws Exception {
    // Each group carries its block list as serialized bytes, which are parsed back here.
    return FileDataBlockList.parseFrom(group.getListData());
  }

  private static List<String> paths(FileDataBlockList list) {
    List<String> paths = new ArrayList<>();
    list.getFileDataBlocksList().forEach(block -> paths.add(block.getId().getFilePath().getPath()));
    return paths;
  }

  @Test
  public void uploadsNewVersionsAsOneGroupAndDropsUploadedObsoleteRows() throws Exception {
    db.addFileVersion(path("/home/dir"), 1000, false);
    db.addLargeFile(path("/home/big.iso"), 2000, 5_000_000, FileChecksumHelper.create(new byte[20]));
    db.markFileDeleted(path("/home/gone.txt"));
    FileDataBlock old = db.getLatestVersion(path("/home/big.iso")).getFileDataBlocks(0);
    // Saves a copy of the large file's block marked obsolete, with a row time one higher than the
    // stored one.
    db.saveFileDataBlocks(FileDataBlockList.newBuilder().addFileDataBlocks(old.toBuilder().setFileVersionIsObsolete(true)
        .setRowModificationTime(old.getRowModificationTime() + 1)).build(), false, false, false, false, false, false, false);

    uploader.uploadNewDataBlocks(true);

    List<FileDataBlockListGroup> groups = server.getGroups(local);
    // All three paths must arrive in one group: the directory, the deleted file and the large
    // file.
    assertEquals(1, groups.size());
    FileDataBlockList uploaded = decode(groups.get(0));
    assertEquals(new TreeSet<>(Arrays.asList("/home/dir", "/home/gone.txt", "/home/big.iso")), new TreeSet<>(paths(uploaded)));
    // min starts at Long.MAX_VALUE and max at 0, so the first block sets both.
    long min = Long.MAX_VALUE;
    long max = 0;
    for (FileDataBlock block : uploaded.getFileDataBlocksList()) {
      min = Math.min(min, block.getRowModificationTime());
      max = Math.max(max, block.getRowModificationTime());
    }
    assertEquals(min, groups.get(0).getMinimumModificationTime());
    assertEquals(max, groups.get(0).getMaximumModificationTime());
    // The server records the group's maximum as its max uploaded row time for this node.
    assertEquals(max, server.getMaxUploadedRowModificationTime(local));

    // The uploaded obsolete row is removed from the database, while the directory's version stays.
    assertNull(db.getRowInfo(old.getId()));
    assertNotNull(db.getLatestVersion(path("/home/dir")));
    // A second run finds nothing new, so the group count stays at one.
    uploader.uploadNewDataBlocks(true);
    assertEquals(1, server.getGroups(local).size());
  }

  @Test
  public void refusesATopSecretPathThatIsNotEncrypted() throws Exception {
    db.addFileVersion(path("/home/dir"), 1000, false);
    // Reaches the private getConnection of H2DatabaseBase through reflection. The UPDATE has no
    // WHERE clause, so every row's path becomes a plain path under /lanvavo-tse/.
    Method getConnection = H2DatabaseBase.class.getDeclaredMethod("getConnection");
    getConnection.setAccessible(true);
    try (Statement statement = ((Connection) getConnection.invoke(db)).createStatement()) {
      statement.executeUpdate("UPDATE FileDataBlocks SET FilePath = '/lanvavo-tse/home/plain.txt'");
    }
    try {
      uploader.uploadNewDataBlocks(true);
      fail("a plain top-secret path was uploaded");
    } catch (Exception expected) {
      // The upload must fail with this message and must leave no group on the server.
      assertTrue(expected.getMessage().contains("non-encrypted top secret path"));
    }
    assertTrue(server.getGroups(local).isEmpty());
  }

  @Test
  public void versionWaitsUntilItsDataBlocksAreOnTheServer() throws Exception {
    Path file = tmp.newFile("photo.jpg").toPath();
    Files.write(file, new byte[] {1, 2, 3});
    // An id of twenty bytes, all 7, serves as both the data block id and the checksum.
    byte[] id = new byte[20];
    Arrays.fill(id, (byte) 7);
    CommonProtos.DataBlockID dataBlockId = CommonProtos.DataBlockID.newBuilder().setId(ByteString.copyFrom(id)).build();
    FileDataBlock block = FileDataBlock.newBuilder()
        .setId(FileDataBlockIDHelper.create(local, path(file.toString()), dataBlockId, 1000, 0))
        .setFileModificationTime(1000).setDataBlockSize(3).setUncompressedDataBlockSize(3).setDataBlockVersionTimestamp(5)
        .setFileDataLength(3).setUnprocessedTotalFileDataLength(3).setFileChecksum(FileChecksumHelper.create(id))
        .setRowModificationTime(System.currentTimeMillis()).build();
    db.saveFileDataBlocks(FileDataBlockList.newBuilder().addFileDataBlocks(block).build(), false, false, false, false, false, false, false);

    // The server does not have the data block yet, so nothing is uploaded and the version stays in
    // the database.
    uploader.uploadNewDataBlocks(true);
    assertTrue(server.getGroups(local).isEmpty());
    assertNotNull(db.getLatestVersion(path(file.toString())));

    // Once the server has the block, the next run uploads exactly this file's path.
    server.addDataBlock(dataBlockId);
    uploader.uploadNewDataBlocks(true);
    assertEquals(Arrays.asList(file.toString()), paths(decode(server.getGroups(local).get(0))));
  }
}
