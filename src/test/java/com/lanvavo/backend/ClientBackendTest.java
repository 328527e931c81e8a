/*
 * Starts the whole program on a temporary folder through Main.start and drives the client backend
 * service the UI calls. It covers passphrase checks, listings of local files, a forced upload, the
 * uploaded and top-secret file queries, and one call the backend does not offer. Files are added
 * straight to the database through FileDataBlockDatabase. The service's answers are then checked
 * against that database and against the InMemoryBackupServer bound in the same injector. The
 * finally block stops the uploader before closing the database, whether or not an assertion
 * failed.
 */
package com.lanvavo.backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.lanvavo.Main;
import com.lanvavo.backend.database.FileDataBlockDatabase;
import com.lanvavo.backend.node.LocalNodeIdProvider;
import com.lanvavo.protocol.ClientAPIProtos;
import com.lanvavo.protocol.CommonProtos;
import com.lanvavo.protocol.ServerAndClientProtos;
import com.lanvavo.protocol.helpers.CompressionParametersHelper;
import com.lanvavo.protocol.helpers.FileChecksumHelper;
import com.lanvavo.protocol.helpers.FilePathHelper;
import com.lanvavo.stubs.InMemoryBackupServer;
import com.google.inject.Injector;
import com.google.protobuf.ServiceException;
import java.util.Arrays;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ClientBackendTest {
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  @Test
  public void stubCallsReachTheDatabaseUploaderAndKeyManager() throws Exception {
    Injector injector = Main.start(tmp.getRoot().toPath());
    FileDataBlockDatabase db = injector.getInstance(FileDataBlockDatabase.class);
    ClientAPIProtos.ClientBackendService.BlockingInterface ui =
        injector.getInstance(ClientAPIProtos.ClientBackendService.BlockingInterface.class);
    CommonProtos.NodeID local = injector.getInstance(LocalNodeIdProvider.class).getLocalNodeId();
    try {
      ClientAPIProtos.VerifyPassphraseRequest.Builder passphrase = ClientAPIProtos.VerifyPassphraseRequest.newBuilder();
      // The first passphrase is expected to verify and a different one not. This is checked before
      // any file is added.
      assertTrue(ui.verifyZeroKnowledgePassphrase(null, passphrase.setPassphrase("correct horse battery").build()).getVerified());
      assertFalse(ui.verifyZeroKnowledgePassphrase(null, passphrase.setPassphrase("wrong horse battery").build()).getVerified());

      for (String file : Arrays.asList("/home/beach.jpg", "/home/notes.txt")) {
        // Two files with modification time 1000, size 3 and the same three data bytes are added.
        // The checksum is taken from the path bytes, so the two differ. Only the ".txt" file is
        // flagged top secret, by the last argument.
        db.addFileVersionWithChecksum(FilePathHelper.create(file), CommonProtos.FilePath.getDefaultInstance(), 1000, 3, 3,
            FileChecksumHelper.create(file.getBytes()),
            CompressionParametersHelper.create(ServerAndClientProtos.PreProcessAlgorithmSignature.Original, CommonProtos.CompressionAlgorithmSignature.None),
            new byte[] {1, 2, 3}, file.endsWith(".txt"));
      }
      CommonProtos.VoidWrapper none = CommonProtos.VoidWrapper.getDefaultInstance();
      // Before any upload, both files count as uploading.
      assertEquals(2, ui.getAllLocalNodeFiles(null, none).getUploadingFilesCount());

      // Forcing the upload sends both files to the server as one group for the local node. After
      // that, both count as uploaded.
      ui.forceFileDataBlockUpload(null, none);
      assertEquals(1, injector.getInstance(InMemoryBackupServer.class).getGroups(local).size());
      ClientAPIProtos.FilePathsResponse files = ui.getAllLocalNodeFiles(null, none);
      // The service answer must equal what the database reports directly.
      assertEquals(db.getFilePaths(), files);
      assertEquals(2, files.getUploadedFilesCount());

      ClientAPIProtos.UploadedFileResponse photos = ui.getUploadedFiles(null, ClientAPIProtos.UploadedFileRequest.newBuilder()
          .setNodeId(local).setBackupCategory(ClientAPIProtos.BackupCategory.Photos).build());
      // The Photos category picks out the ".jpg" file only.
      assertEquals("/home/beach.jpg", photos.getNodeFilePaths(0).getFilePath().getPath());
      ClientAPIProtos.TopSecretResponse topSecret = ui.getTopSecretFiles(null, ClientAPIProtos.TopSecretRequest.newBuilder().setNodeId(local).build());
      // The top-secret file is listed in plain form: /home/notes.txt appears under the
      // /lanvavo-tse/ prefix, with its leading slash dropped.
      assertEquals("/lanvavo-tse/home/notes.txt", topSecret.getNodeFilePath(0).getFilePath().getPath());

      try {
        // pause is expected to throw a ServiceException whose message names the call. Returning
        // normally fails the test.
        ui.pause(null, none);
        fail("pause is not part of this backend");
      } catch (ServiceException expected) {
        assertTrue(expected.getMessage().contains("pause"));
      }
    } finally {
      // The uploader is stopped before the database is closed, so it no longer works on a closed
      // database.
      injector.getInstance(com.lanvavo.backend.upload.FileDataBlockUploader.class).stop();
      db.close();
    }
  }
}
