/*
 * main makes a fresh temporary directory, hands it to Main.start and runs the walk-through with
 * the injector it returns. The database, key manager, node id provider, UI service stub and
 * in-memory server all come from that one injector. Rows are written straight into the database
 * and an upload is forced. The same rows are then read back through the stub's queries, and
 * finally from the groups the server object holds. The finally block makes Main.stop run even when
 * a step throws.
 */
import com.lanvavo.Main;
import com.lanvavo.backend.database.FileDataBlockDatabase;
import com.lanvavo.backend.keys.EncryptionKeyManager;
import com.lanvavo.backend.node.LocalNodeIdProvider;
import com.lanvavo.protocol.ClientAPIProtos;
import com.lanvavo.protocol.CommonProtos;
import com.lanvavo.protocol.ServerAndClientProtos;
import com.lanvavo.protocol.helpers.CompressionParametersHelper;
import com.lanvavo.protocol.helpers.FileChecksumHelper;
import com.lanvavo.protocol.helpers.FilePathHelper;
import com.lanvavo.stubs.InMemoryBackupServer;
import com.google.inject.Injector;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

/**
 * Starts the backend on a new directory, acts as the backup engine (adds file versions, verifies a
 * passphrase, encrypts and decrypts, forces an upload) and as the UI (calls the service stub), and
 * prints what came back.
 */
public class BackupExample {
  /**
   * The directory comes from Files.createTempDirectory, so each run starts with an empty data
   * directory and no rows from earlier runs.
   */
  public static void main(String[] args) throws Exception {
    Path dataDir = Files.createTempDirectory("backup-example");
    // Main.start creates the directories, starts logging, builds the injector, registers the event
    // handlers, opens the CryptoGate and starts the uploader before returning.
    Injector injector = Main.start(dataDir);
    try {
      run(injector);
    } finally {
      // Stops the uploader and scheduler, then posts the shutdown and close-resources events; it
      // runs whether run returned or threw.
      Main.stop(injector);
    }
  }

  /**
   * SHA-1 over the UTF-8 bytes of the text, so equal strings always give equal checksums; the
   * large file below gets a checksum this way without any of its bytes being stored.
   */
  private static ServerAndClientProtos.FileChecksum checksum(String content) throws Exception {
    return FileChecksumHelper.create(java.security.MessageDigest.getInstance("SHA-1")
        .digest(content.getBytes(StandardCharsets.UTF_8)));
  }

  /**
   * The same string goes in as both path arguments, and the UTF-8 byte count goes in as both size
   * arguments, e.g. 10 for "jpeg bytes" and 9 for "soon gone", alongside the Original
   * pre-processing and None compression parameters.
   */
  private static void addSmallFile(FileDataBlockDatabase database, String path, String content, boolean topSecret) throws Exception {
    byte[] data = content.getBytes(StandardCharsets.UTF_8);
    // The modification time is the wall clock at the call, so rows added later in the run carry
    // equal or later times.
    database.addFileVersionWithChecksum(FilePathHelper.create(path), FilePathHelper.create(path), System.currentTimeMillis(),
        data.length, data.length, checksum(content),
        CompressionParametersHelper.create(ServerAndClientProtos.PreProcessAlgorithmSignature.Original, CommonProtos.CompressionAlgorithmSignature.None),
        data, topSecret);
  }

  private static void run(Injector injector) throws Exception {
    FileDataBlockDatabase database = injector.getInstance(FileDataBlockDatabase.class);
    EncryptionKeyManager keys = injector.getInstance(EncryptionKeyManager.class);
    ClientAPIProtos.ClientBackendService.BlockingInterface ui =
        injector.getInstance(ClientAPIProtos.ClientBackendService.BlockingInterface.class);
    // The local node id is put into the node-scoped requests below and is also the key for reading
    // the server's groups.
    CommonProtos.NodeID node = injector.getInstance(LocalNodeIdProvider.class).getLocalNodeId();

    // The backup engine: a passphrase first, then file versions of several kinds.
    ClientAPIProtos.VerifyPassphraseResponse verified = ui.verifyZeroKnowledgePassphrase(null,
        ClientAPIProtos.VerifyPassphraseRequest.newBuilder().setPassphrase("correct horse battery").build());
    // The passphrase check goes through the UI stub, not the key manager, so it takes the same
    // path a UI call would.
    System.out.println("passphrase verified: " + verified.getVerified());
    // Round trip through the key manager: the ciphertext length is printed and the decrypted bytes
    // are turned back into text to show they match the input.
    byte[] secret = keys.encryptWithSecret("a secret note".getBytes(StandardCharsets.UTF_8));
    System.out.println("encrypted " + secret.length + " bytes, decrypted: "
        + new String(keys.decryptSecret(secret), StandardCharsets.UTF_8));

    addSmallFile(database, "/home/ann/photos/beach.jpg", "jpeg bytes", false);
    addSmallFile(database, "/home/ann/docs/notes.txt", "some notes", false);
    // Only a size and a checksum are recorded, with no content; 50L * 1024 * 1024 is 52,428,800
    // bytes, worked out in long arithmetic.
    database.addLargeFile(FilePathHelper.create("/home/ann/videos/holiday.mp4"), System.currentTimeMillis(),
        50L * 1024 * 1024, checksum("a large video"));
    // A version with a path and time but no size, checksum or data, added with the flag false.
    database.addFileVersion(FilePathHelper.create("/home/ann/music"), System.currentTimeMillis(), false);
    addSmallFile(database, "/home/ann/old.txt", "soon gone", false);
    // The file is added first and then marked deleted, so its row exists with the deleted state;
    // the server listing below prints "(deleted)" for blocks that carry that flag.
    database.markFileDeleted(FilePathHelper.create("/home/ann/old.txt"));
    // The only file added with the top-secret flag set to true; getTopSecretFiles below asks for
    // the top-secret files of this node.
    addSmallFile(database, "/home/ann/diary.txt", "dear diary", true);

    // Printed before the forced upload so it can be compared with the same query printed after it.
    System.out.println("before upload: " + ui.getAllLocalNodeFiles(null, CommonProtos.VoidWrapper.getDefaultInstance()));
    // Reaches ClientBackend.forceFileDataBlockUpload, which calls uploadNewDataBlocks(true) and
    // returns only after that call returns.
    ui.forceFileDataBlockUpload(null, CommonProtos.VoidWrapper.getDefaultInstance());

    // The UI.
    System.out.println("uploaded vs uploading: " + ui.getAllLocalNodeFiles(null, CommonProtos.VoidWrapper.getDefaultInstance()));
    // One getUploadedFiles request per category, each scoped to the local node.
    for (ClientAPIProtos.BackupCategory category : Arrays.asList(ClientAPIProtos.BackupCategory.Photos, ClientAPIProtos.BackupCategory.Videos)) {
      System.out.println(category + ": " + ui.getUploadedFiles(null,
          ClientAPIProtos.UploadedFileRequest.newBuilder().setNodeId(node).setBackupCategory(category).build()));
    }
    // The ranking size of 3 bounds how many files the answer is asked to hold.
    System.out.println("biggest: " + ui.getBiggestUploadedFiles(null,
        ClientAPIProtos.BiggestUploadedFileRequest.newBuilder().setNodeId(node).setRankingSize(3).build()));
    // Only a limit of 3 is set; no node or category is given.
    System.out.println("uploaded today: " + ui.getUploadedFilesByDate(null,
        ClientAPIProtos.UploadedFilesByDateRequest.newBuilder().setLimit(3).build()));
    // Only the Photos category is set; no limit is given.
    System.out.println("photos modified today: " + ui.getUploadedFilesByFileModificationDate(null,
        ClientAPIProtos.UploadedFilesByDateRequest.newBuilder().setCategory(ClientAPIProtos.BackupCategory.Photos).build()));
    // A random slice of the checksums is read each time, so a few tries may come back empty.
    ClientAPIProtos.RandomUploadedFileResponse random = ClientAPIProtos.RandomUploadedFileResponse.getDefaultInstance();
    // The default instance has no file path, so the first request always runs; the loop stops at
    // the first answer that has a path, or after 20 tries.
    for (int i = 0; i < 20 && !random.getNodeFilePath().hasFilePath(); i++) {
      random = ui.getRandomUploadedFile(null, ClientAPIProtos.RandomUploadedFileRequest.newBuilder()
          .addCategories(ClientAPIProtos.BackupCategory.Photos).addCategories(ClientAPIProtos.BackupCategory.Documents).build());
    }
    System.out.println("random: " + random);
    // Sent once the loop is done, after the last getRandomUploadedFile call.
    ui.closeRandomUploadedFileQueries(null, CommonProtos.VoidWrapper.getDefaultInstance());
    System.out.println("top secret: " + ui.getTopSecretFiles(null, ClientAPIProtos.TopSecretRequest.newBuilder().setNodeId(node).build()));

    // Main.start(dataDir) passes a new server into BackendModule, which binds that object to its
    // own class and to the server-client and key interfaces, so this is the object the uploader
    // talked to.
    InMemoryBackupServer server = injector.getInstance(InMemoryBackupServer.class);
    for (ServerAndClientProtos.FileDataBlockListGroup group : server.getGroups(node)) {
      // Each group holds its blocks as serialized bytes, which are parsed back into a
      // FileDataBlockList here.
      ServerAndClientProtos.FileDataBlockList list = ServerAndClientProtos.FileDataBlockList.parseFrom(group.getListData());
      System.out.println("server holds a group of " + list.getFileDataBlocksCount() + " blocks, row times "
          + group.getMinimumModificationTime() + ".." + group.getMaximumModificationTime());
      for (ServerAndClientProtos.FileDataBlock block : list.getFileDataBlocksList()) {
        System.out.println("  " + block.getId().getFilePath().getPath() + (block.getFileIsDeleted() ? " (deleted)" : ""));
      }
    }
    // Read from the same server object for the same node id as the groups above.
    System.out.println("server max uploaded row time: " + server.getMaxUploadedRowModificationTime(node));
  }
}
