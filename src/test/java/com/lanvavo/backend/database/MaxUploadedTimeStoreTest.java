/*
 * Checks that MaxUploadedTimeStore answers from a marker file in its folder while that file is
 * recent, and otherwise asks the server, using a fake server that counts its calls. Each store()
 * call builds a new store over the same temporary folder, so a value set on one store reaches the
 * next one only through the marker file.
 */
package com.lanvavo.backend.database;

import com.lanvavo.backend.config.ConnectionFactory;
import com.lanvavo.backend.node.LocalNodeIdProvider;
import com.lanvavo.io.FileReadabilityChecker;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;

import static org.junit.Assert.assertEquals;

public class MaxUploadedTimeStoreTest {
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  private final FileDataBlockDatabaseTest.FakeServer server = new FileDataBlockDatabaseTest.FakeServer();

  private MaxUploadedTimeStore store() {
    ConnectionFactory connectionFactory = new ConnectionFactory(tmp.getRoot().toPath());
    return new MaxUploadedTimeStore(connectionFactory, server, new LocalNodeIdProvider(connectionFactory));
  }

  @Test
  public void usesARecentMarkerAndOtherwiseAsksTheServer() throws Exception {
    Path marker = tmp.getRoot().toPath().resolve("MaxUploadedRowModificationTime.txt");
    server.maxUploaded = 5;
    assertEquals(5, store().getMaxUploadedRowModificationTime());
    // With no marker file yet, the first read costs one server call.
    assertEquals(1, server.calls);

    MaxUploadedTimeStore store = store();
    store.setMaxUploadedRowModificationTime(42);
    assertEquals(42, store.getMaxUploadedRowModificationTime());
    assertEquals(Long.valueOf(42), FileReadabilityChecker.readLong(marker));
    // A brand-new store reads 42 from the marker, and the server call count stays at one.
    assertEquals(42, store().getMaxUploadedRowModificationTime());
    assertEquals(1, server.calls);

    // Backdates the marker by eight days (8 * 24 * 60 * 60 * 1000 ms). The next store then asks
    // the server again, so the count goes from 1 to 2 and the server's 5 comes back.
    Files.setLastModifiedTime(marker, FileTime.fromMillis(System.currentTimeMillis() - 8 * 24 * 60 * 60 * 1000L));
    assertEquals(5, store().getMaxUploadedRowModificationTime());
    assertEquals(2, server.calls);
  }
}
