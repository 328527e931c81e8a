/*
 * Exercises FileDataBlockDatabase through a Guice injector built from BackendModule on a temporary
 * data directory, with a FakeServer as the backup server. setUp gives each test a fresh injector,
 * database and local node ID, and tearDown closes the database. Files go in through
 * addFileVersionWithChecksum with the same three data bytes and a 20-byte checksum filled with one
 * value, so the checksum number names a file's content. The tests cover adding and refusing
 * writes, obsolete versions and node deletion, uploaded-file queries, encrypted top-secret paths,
 * listings and totals, rebuilding a damaged database file from the server, and refusal after
 * external resources are closed.
 */
package com.lanvavo.backend.database;

import com.lanvavo.BackendModule;
import com.lanvavo.backend.keys.CryptoGate;
import com.lanvavo.backend.keys.EncryptionKeyManager;
import com.lanvavo.backend.node.LocalNodeIdProvider;
import com.lanvavo.backend.upload.FileDataBlockDownloader;
import com.lanvavo.backend.upload.FileDataBlockUploader;
import com.lanvavo.events.AppEventBus;
import com.lanvavo.events.NodeDeletedEvent;
import com.lanvavo.platform.Jars;
import com.lanvavo.protocol.ClientAPIProtos;
import com.lanvavo.protocol.ClientAPIProtos.BackupCategory;
import com.lanvavo.protocol.CommonProtos;
import com.lanvavo.protocol.ServerAndClientProtos;
import com.lanvavo.protocol.ServerAndClientProtos.FileDataBlock;
import com.lanvavo.protocol.ServerAndClientProtos.FileDataBlockList;
import com.lanvavo.protocol.helpers.CompressionParametersHelper;
import com.lanvavo.protocol.helpers.DataBlockIDHelper;
import com.lanvavo.protocol.helpers.FileChecksumHelper;
import com.lanvavo.protocol.helpers.FilePathHelper;
import com.lanvavo.protocol.helpers.NodeIDHelper;
import com.lanvavo.stubs.InMemoryBackupServer;
import com.lanvavo.util.TimeRanges;
import com.google.inject.Guice;
import com.google.inject.Injector;
import com.google.protobuf.ByteString;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.TreeSet;

import static org.junit.Assert.*;

public class FileDataBlockDatabaseTest {
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  private Injector injector;
  private FileDataBlockDatabase db;
  private CommonProtos.NodeID local;

  /** The backup server stand-in, counting the questions for the max uploaded time. */
  static class FakeServer extends InMemoryBackupServer {
    /**
     * Returned for every node by the override below, while calls counts how often the database
     * asked.
     */
    long maxUploaded;
    int calls;

    @Override
    public synchronized long getMaxUploadedRowModificationTime(CommonProtos.NodeID nodeId) {
      calls++;
      return maxUploaded;
    }
  }

  /** Binds what the start binds, on the given data directory. */
  static Injector injector(Path dir) {
    // The data directory is set before the injector is created, to the folder this injector works
    // on.
    Jars.setDataDirectory(dir);
    Injector injector = Guice.createInjector(new BackendModule(dir, new FakeServer()));
    // The gate is opened before the injector is handed out; every test here works with it open.
    injector.getInstance(CryptoGate.class).open();
    return injector;
  }

  @Before
  public void setUp() {
    // Each test gets its own folder, so no rows carry over between tests.
    injector = injector(tmp.getRoot().toPath());
    db = injector.getInstance(FileDataBlockDatabase.class);
    local = injector.getInstance(LocalNodeIdProvider.class).getLocalNodeId();
  }

  @After
  public void tearDown() {
    db.close();
  }

  private static CommonProtos.FilePath path(String path) {
    return FilePathHelper.create(path);
  }

  private static ServerAndClientProtos.FileChecksum checksum(int b) {
    // Twenty bytes all equal to b. For example, checksum(2) used twice means the same content,
    // which tryAddIdenticalFile relies on.
    byte[] hash = new byte[20];
    Arrays.fill(hash, (byte) b);
    return FileChecksumHelper.create(hash);
  }

  private void addFile(String path, long modTime, long size, int checksum, boolean topSecret) {
    // No local path is saved, the size is passed as both the processed and unprocessed size, and
    // the data is always the bytes 1, 2, 3.
    db.addFileVersionWithChecksum(path(path), CommonProtos.FilePath.getDefaultInstance(), modTime, size, size, checksum(checksum),
        CompressionParametersHelper.create(ServerAndClientProtos.PreProcessAlgorithmSignature.Original, CommonProtos.CompressionAlgorithmSignature.None),
        new byte[]{1, 2, 3}, topSecret);
  }

  private FileDataBlock latest(String path) {
    // Takes the first block of the latest version. getLatestVersion returns null for an unknown
    // path, so use this only on paths that were added.
    return db.getLatestVersion(path(path)).getFileDataBlocks(0);
  }

  private void save(FileDataBlock... blocks) throws SQLException {
    // All seven flags are off. The assumeLargeFile case below turns on the sixth.
    db.saveFileDataBlocks(FileDataBlockList.newBuilder().addAllFileDataBlocks(Arrays.asList(blocks)).build(), false, false, false, false, false, false, false);
  }

  /**
   * Any RuntimeException counts as a refusal; a write that returns normally fails the test.
   */
  private static void assertRefused(Runnable write) {
    try {
      write.run();
      fail();
    } catch (RuntimeException expected) {
    }
  }

  private static List<String> paths(Iterable<CommonProtos.FilePath> filePaths) {
    List<String> paths = new ArrayList<>();
    filePaths.forEach(p -> paths.add(p.getPath()));
    return paths;
  }

  private static List<String> nodePaths(Collection<ClientAPIProtos.NodeFilePath> nodeFilePaths) {
    List<String> paths = new ArrayList<>();
    nodeFilePaths.forEach(p -> paths.add(p.getFilePath().getPath()));
    return paths;
  }

  @Test
  public void storesFilesDirectoriesAndDeletions() throws Exception {
    addFile("/docs/a.txt", 1000, 3, 1, false);
    db.addLargeFile(path("/big.iso"), 2000, 5_000_000, checksum(2));
    db.addFileVersion(path("/docs/dir"), 3000, false);
    addFile("/gone.txt", 1000, 3, 3, false);
    db.markFileDeleted(path("/gone.txt"));

    // A small file keeps its data inline, under the small files' data-block ID.
    FileDataBlock small = latest("/docs/a.txt");
    assertEquals(ByteString.copyFrom(new byte[]{1, 2, 3}), small.getFileData());
    assertEquals(checksum(1), small.getFileChecksum());
    assertEquals(DataBlockIDHelper.getSmallFilesDataBlockID(), small.getId().getDataBlockId());
    // A large file gets the large files' data-block ID and keeps its 5,000,000-byte total length.
    FileDataBlock large = db.getFileDataBlockList(path("/big.iso")).getFileDataBlocks(0);
    assertEquals(DataBlockIDHelper.getLargeFilesDataBlockID(), large.getId().getDataBlockId());
    assertEquals(5_000_000, large.getUnprocessedTotalFileDataLength());
    assertTrue(latest("/docs/dir").getIsDirectory());
    // Marking a file deleted adds a second version rather than removing the first. Versions come
    // newest first, so index 0 is the deletion.
    List<FileDataBlockList> gone = db.getAllVersions(path("/gone.txt"));
    assertEquals(2, gone.size());
    assertTrue(FileDataBlockDatabase.isDeleted(gone.get(0)));
    assertFalse(FileDataBlockDatabase.isDeleted(gone.get(1)));
  }

  @Test
  public void upsertRefusesBadRowsAndKeepsTheNewestWrite() throws Exception {
    // A negative size and an empty path are both refused, and nothing is left behind for "/x".
    assertRefused(() -> db.addLargeFile(path("/x"), 1, -1, checksum(1)));
    assertRefused(() -> db.addFileVersion(CommonProtos.FilePath.getDefaultInstance(), 1, false));
    assertNull(db.getLatestVersion(path("/x")));

    addFile("/f.txt", 1000, 3, 1, false);
    FileDataBlock block = latest("/f.txt");
    // A write whose row time is one earlier than the stored row loses, so the modification time
    // stays 1000. One later wins and sets it to 7.
    save(block.toBuilder().setFileModificationTime(7).setRowModificationTime(block.getRowModificationTime() - 1).build());
    assertEquals(1000, latest("/f.txt").getFileModificationTime());
    save(block.toBuilder().setFileModificationTime(7).setRowModificationTime(block.getRowModificationTime() + 1).build());
    assertEquals(7, latest("/f.txt").getFileModificationTime());

    // A list with one refused block saves none of its blocks, and the caller is told
    FileDataBlock other = block.toBuilder().setId(block.getId().toBuilder().setFilePath(path("/g.txt"))).build();
    try {
      save(other, other.toBuilder().setDataBlockSize(-1).build());
      fail();
    } catch (RuntimeException expected) {
    }
    assertNull(db.getLatestVersion(path("/g.txt")));

    // assumeLargeFile gives a block without a data-block ID the large files' one
    FileDataBlock noId = block.toBuilder().setId(block.getId().toBuilder().setFilePath(path("/h.iso")).clearDataBlockId()).build();
    db.saveFileDataBlocks(FileDataBlockList.newBuilder().addFileDataBlocks(noId).build(), false, false, false, false, false, true, false);
    assertEquals(DataBlockIDHelper.getLargeFilesDataBlockID(), latest("/h.iso").getId().getDataBlockId());
  }

  @Test
  public void obsoleteVersionsAreKeptOrDeletedByServerTime() throws Exception {
    addFile("/old.txt", 1, 3, 1, false);
    addFile("/new.txt", 1, 3, 2, false);
    FileDataBlockList old = db.getLatestVersion(path("/old.txt"));
    FileDataBlockList newer = db.getLatestVersion(path("/new.txt"));
    // The server time equals /old.txt's row time. The test relies on /new.txt's row time being
    // later.
    db.setServerTime(old.getFileDataBlocks(0).getRowModificationTime());

    // A version the server time already covers is kept and flagged obsolete, as shown by the
    // second value of the row info.
    assertTrue(db.markObsoleteIfOld(old, false));
    assertTrue(db.getRowInfo(old.getFileDataBlocks(0).getId()).getSecond());
    // A version newer than the server time is deleted outright instead; the call still reports
    // true.
    assertTrue(db.markObsoleteIfOld(newer, false));
    assertNull(db.getRowInfo(newer.getFileDataBlocks(0).getId()));

    addFile("/live.txt", 1, 3, 3, false);
    FileDataBlock live = latest("/live.txt");
    FileDataBlock obsolete = old.getFileDataBlocks(0).toBuilder().setFileVersionIsObsolete(true).build();
    // Only the block flagged obsolete is removed; the live one in the same list stays.
    db.deleteVersions(FileDataBlockList.newBuilder().addFileDataBlocks(obsolete).addFileDataBlocks(live).build());
    assertNull(db.getRowInfo(obsolete.getId()));
    assertNotNull(db.getRowInfo(live.getId()));

    // Picks a node ID other than the local one: 8 when the local ID is 7, else 7.
    CommonProtos.NodeID other = NodeIDHelper.fromLong(local.getId() == 7 ? 8 : 7);
    save(live.toBuilder().setId(live.getId().toBuilder().setNodeId(other)).build());
    assertEquals(1, db.getAllVersionsForNode(other, path("/live.txt"), false).size());
    // Deleting a node removes that node's rows only; the local version of /live.txt remains.
    db.onNodeDeleted(new NodeDeletedEvent(other));
    assertTrue(db.getAllVersionsForNode(other, path("/live.txt"), false).isEmpty());
    assertEquals(1, db.getAllVersions(path("/live.txt")).size());
  }

  @Test
  public void queriesUploadedFiles() throws Exception {
    long today = TimeRanges.getStart(0, 0);
    long yesterday = TimeRanges.getStart(0, 1);
    addFile("/p/a.jpg", today + 1, 100, 1, false);
    addFile("/p/b.jpg", today + 2, 300, 2, false);
    addFile("/p/c.txt", yesterday, 200, 3, false);
    // The % and _ in this path test that listing patterns treat them as plain characters.
    addFile("/p/%_/d.txt", yesterday + 1, 50, 4, false);

    ClientAPIProtos.UploadedFileRequest.Builder photos = ClientAPIProtos.UploadedFileRequest.newBuilder().setNodeId(local).setBackupCategory(BackupCategory.Photos);
    ClientAPIProtos.UploadedFileResponse page = db.getUploadedFiles(photos.build());
    // Photos come newest modification first: b.jpg at today+2, then a.jpg at today+1. A marker of
    // -1 means there is no further page.
    assertEquals(Arrays.asList("/p/b.jpg", "/p/a.jpg"), nodePaths(page.getNodeFilePathsList()));
    assertEquals(-1, page.getMarker());
    // Marker 1 skips the first entry of the same list.
    assertEquals(Arrays.asList("/p/a.jpg"), nodePaths(db.getUploadedFiles(photos.setMarker(1).build()).getNodeFilePathsList()));
    // In this query, NoCategory matches no uploaded file.
    assertEquals(0, db.getUploadedFiles(photos.setBackupCategory(BackupCategory.NoCategory).build()).getNodeFilePathsCount());

    ClientAPIProtos.BiggestUploadedFileRequest biggest = ClientAPIProtos.BiggestUploadedFileRequest.newBuilder().setNodeId(local).setRankingSize(2).build();
    // A ranking size of 2 over sizes 300, 200, 100 and 50 keeps b.jpg and c.txt.
    assertEquals(Arrays.asList("/p/b.jpg", "/p/c.txt"), nodePaths(db.getBiggestUploadedFiles(biggest).getNodeFilePathsList()));

    ClientAPIProtos.UploadedFilesByDateRequest.Builder byDate = ClientAPIProtos.UploadedFilesByDateRequest.newBuilder().setCategory(BackupCategory.Photos);
    // With no day given, only today's photos come back, and limit 1 keeps just the newest.
    assertEquals(Arrays.asList("/p/b.jpg", "/p/a.jpg"), nodePaths(db.getUploadsByModificationDate(byDate.build())));
    assertEquals(Arrays.asList("/p/b.jpg"), nodePaths(db.getUploadsByModificationDate(byDate.setLimit(1).build())));
    byDate.clearLimit().setCategory(BackupCategory.NoCategory).setDaysAgo(1);
    // Here NoCategory with daysAgo 1 selects every file of yesterday, with d.txt at yesterday+1
    // before c.txt at yesterday.
    assertEquals(Arrays.asList("/p/%_/d.txt", "/p/c.txt"), nodePaths(db.getUploadsByModificationDate(byDate.build())));
    byDate.setDaysAgo(0);
    // Recent uploads come in reverse order of adding (d, c, b, a), not by modification time. Limit
    // 1 keeps d.txt.
    assertEquals(Arrays.asList("/p/%_/d.txt", "/p/c.txt", "/p/b.jpg", "/p/a.jpg"), nodePaths(db.getRecentUploads(byDate.build())));
    assertEquals(Arrays.asList("/p/%_/d.txt"), nodePaths(db.getRecentUploads(byDate.setLimit(1).build())));

    ClientAPIProtos.NodeFilePath random = ClientAPIProtos.NodeFilePath.getDefaultInstance();
    // A random pick may come back empty, so it is retried up to 100 times until it has a path.
    for (int i = 0; i < 100 && !random.hasFilePath(); i++) {
      random = db.getRandomUploadedFile(Arrays.asList(BackupCategory.Photos));
    }
    assertTrue(random.getFilePath().getPath().endsWith(".jpg"));

    // ".TXT" still finds d.txt, so the suffix match ignores case. If % and _ acted as wildcards,
    // the jpgs under /p would also match, and the ".jpg" check would be true.
    assertTrue(db.hasFileUnder(path("/p/%_"), new String[]{".TXT"}, local));
    assertFalse(db.hasFileUnder(path("/p/%_"), new String[]{".jpg"}, local));

    // With the server time at b.jpg's row time, a.jpg and b.jpg count as uploaded and the two
    // later-added files as uploading.
    db.setServerTime(latest("/p/b.jpg").getRowModificationTime());
    ClientAPIProtos.FilePathsResponse filePaths = db.getFilePaths();
    assertEquals(new TreeSet<>(Arrays.asList("/p/a.jpg", "/p/b.jpg")), new TreeSet<>(filePaths.getUploadedFilesList()));
    assertEquals(new TreeSet<>(Arrays.asList("/p/%_/d.txt", "/p/c.txt")), new TreeSet<>(filePaths.getUploadingFilesList()));
  }

  @Test
  public void storesTopSecretPathsEncrypted() throws Exception {
    // The passphrase is verified before the top-secret file is added.
    assertTrue(injector.getInstance(EncryptionKeyManager.class).verifyPassphrase("correct horse battery"));
    addFile("/private/diary.txt", 5, 3, 9, true);
    String plain = "/lanvavo-tse/private/diary.txt";

    // Raw SQL shows the stored path keeps the prefix but contains neither name in plain text.
    try (Statement statement = db.getConnection().createStatement(); ResultSet rows = statement.executeQuery("SELECT FilePath FROM FileDataBlocks")) {
      assertTrue(rows.next());
      String stored = rows.getString(1);
      assertTrue(stored, stored.startsWith("/lanvavo-tse/") && !stored.contains("private") && !stored.contains("diary"));
    }
    ClientAPIProtos.TopSecretResponse topSecret = db.getTopSecretFiles(ClientAPIProtos.TopSecretRequest.newBuilder().setNodeId(local).build());
    // Every query below hands back the plain path again.
    assertEquals(plain, topSecret.getNodeFilePath(0).getFilePath().getPath());
    // Listing the prefix yields the parent directory first, then the file.
    assertEquals(Arrays.asList("/lanvavo-tse/private", plain), paths(db.listFiles(path("/lanvavo-tse/"), local)));
    // Looking up the plain path finds the row and returns the plain path in its ID.
    assertEquals(plain, latest(plain).getId().getFilePath().getPath());
  }

  @Test
  public void listsTreesSizesCopiesAndTotals() throws Exception {
    addFile("/a/b/1.txt", 1, 10, 1, false);
    addFile("/a/b/2.jpg", 1, 20, 2, false);
    db.addFileVersion(path("/a/c"), 1, false);

    // listFiles walks the whole tree in path order and includes /a/b, which exists only through
    // its files.
    assertEquals(Arrays.asList("/a/b", "/a/b/1.txt", "/a/b/2.jpg", "/a/c"), paths(db.listFiles(path("/a"), local)));
    // Unlike listFiles, this gives only the direct children of /a. The implied directory ends with
    // a separator, while /a/c is flagged as a directory instead.
    ClientAPIProtos.FilePathInfoList infos = db.listFileInfos(path("/a"), db.getDirectoryListing(local, false));
    assertEquals(2, infos.getPathsCount());
    assertEquals("/a/b/", infos.getPaths(0).getFilePath().getPath());
    assertEquals("/a/c", infos.getPaths(1).getFilePath().getPath());
    assertTrue(infos.getPaths(1).getIsDirectory());
    assertEquals(20, db.getFileSizes("/a/b/2.jpg").get(0).unprocessedSize);

    // The content with checksum 2 already exists, from 2.jpg, so a new path with modification time
    // 99 can reuse it. For checksum 7 there is none, so the call returns false.
    assertTrue(db.tryAddIdenticalFile(checksum(2), path("/copy.jpg"), 99));
    assertEquals(checksum(2), latest("/copy.jpg").getFileChecksum());
    assertEquals(99, latest("/copy.jpg").getFileModificationTime());
    assertFalse(db.tryAddIdenticalFile(checksum(7), path("/none.jpg"), 99));

    // With the server time at Long.MAX_VALUE, every row counts. The total is 10 + 20 + 20 for the
    // copy = 50, since the directory adds nothing.
    db.setServerTime(Long.MAX_VALUE);
    assertEquals(50, db.getTotalUnprocessedBytes());
    // An obsolete block in the list takes its 10 bytes off the total, leaving 40.
    db.updateTotalBytes(FileDataBlockList.newBuilder().addFileDataBlocks(latest("/a/b/1.txt").toBuilder().setFileVersionIsObsolete(true)).build());
    assertEquals(40, db.getTotalUnprocessedBytes());
  }

  @Test
  public void damagedFileIsRebuiltAndRestoredFromServer() throws Exception {
    Path dir = tmp.newFolder().toPath();
    byte[] garbage = new byte[8192];
    // The database file is filled with one repeated byte, so it is damaged when opened.
    Arrays.fill(garbage, (byte) 0x5a);
    Files.write(dir.resolve("FDB.h2.db"), garbage);
    // A directory where the recovery script goes makes the script-based recovery fail.
    Files.createDirectory(dir.resolve("FDB.h2.sql"));
    Injector damaged = injector(dir);
    CommonProtos.NodeID node = damaged.getInstance(LocalNodeIdProvider.class).getLocalNodeId();
    // The server holds one group of two file versions of the node, as the uploader sent them.
    addFile("/a.txt", 10, 3, 1, false);
    // These two rows go into the healthy database from setUp and are then copied with the damaged
    // injector's node ID.
    addFile("/b.txt", 20, 3, 2, false);
    List<FileDataBlock> held = new ArrayList<>();
    for (String path : Arrays.asList("/a.txt", "/b.txt")) {
      FileDataBlock block = latest(path);
      held.add(block.toBuilder().setId(block.getId().toBuilder().setNodeId(node)).build());
    }
    FileDataBlockList list = FileDataBlockList.newBuilder().addAllFileDataBlocks(held).build();
    // Both versions reach the damaged injector's server as one group, bounded by their two row
    // times.
    damaged.getInstance(InMemoryBackupServer.class).upload(FileDataBlockUploader.buildListGroup(list,
        held.get(0).getRowModificationTime(), held.get(1).getRowModificationTime()));
    // The downloader is registered before the database is requested below, so it is listening when
    // the rebuild starts.
    damaged.getInstance(AppEventBus.class).register(damaged.getInstance(FileDataBlockDownloader.class));

    FileDataBlockDatabase rebuilt = damaged.getInstance(FileDataBlockDatabase.class);
    try {
      // Waits up to 200 × 50 ms = 10 s for /b.txt to arrive.
      for (int i = 0; i < 200 && rebuilt.getAllVersions(path("/b.txt")).isEmpty(); i++) {
        Thread.sleep(50);
      }
      // Restoring again must not add copies: each path still has exactly one version afterwards.
      rebuilt.restoreFromServer();
      for (FileDataBlock block : held) {
        List<FileDataBlockList> versions = rebuilt.getAllVersions(block.getId().getFilePath());
        assertEquals(1, versions.size());
        FileDataBlock restored = versions.get(0).getFileDataBlocks(0);
        // The ID (with its node), row time and checksum must come back exactly as uploaded.
        assertEquals(block.getId(), restored.getId());
        assertEquals(block.getRowModificationTime(), restored.getRowModificationTime());
        assertEquals(block.getFileChecksum(), restored.getFileChecksum());
      }
    } finally {
      rebuilt.close();
    }
  }

  @Test
  public void refusesToOpenAfterCloseExternalResources() throws Exception {
    // After this event, any database access is expected to fail.
    db.onCloseExternalResources(ClientAPIProtos.CloseExternalResourcesEvent.getDefaultInstance());
    try {
      db.queryModifiedSince(0, 10);
      fail();
    } catch (RuntimeException e) {
      // The error message must name the event that closed the resources.
      assertTrue(e.getMessage().contains("CloseExternalResourcesEvent"));
    }
  }
}
