/*
 * Wires one injector: a ConnectionFactory rooted at the data directory, and one
 * InMemoryBackupServer answering for its own class and three server-side interfaces. It also sets
 * up static injection into DatabaseDirectory and a single UI stub built over ClientBackend.
 */
package com.lanvavo;

import com.lanvavo.backend.ClientBackend;
import com.lanvavo.backend.config.ConnectionFactory;
import com.lanvavo.backend.database.DatabaseDirectory;
import com.lanvavo.backend.keys.KeysDownloader;
import com.lanvavo.backend.keys.KeysUploader;
import com.lanvavo.backend.server.BackupServerClient;
import com.lanvavo.protocol.ClientAPIProtos;
import com.lanvavo.protocol.InProcessRpc;
import com.lanvavo.stubs.InMemoryBackupServer;
import com.google.inject.AbstractModule;
import com.google.inject.Provides;
import com.google.inject.Singleton;

import java.nio.file.Path;

/**
 * Binds the program's interfaces: the data directory, the backup server (its stand-in here) and
 * the UI's service stub, whose calls reach ClientBackend in this process.
 */
public class BackendModule extends AbstractModule {
  private final Path dataDir;
  private final InMemoryBackupServer server;

  public BackendModule(Path dataDir, InMemoryBackupServer server) {
    this.dataDir = dataDir;
    this.server = server;
  }

  @Override
  protected void configure() {
    bind(ConnectionFactory.class).toInstance(new ConnectionFactory(dataDir));
    bind(InMemoryBackupServer.class).toInstance(server);
    // The server object given to the constructor is bound to each of these interfaces, so uploads
    // and key traffic all reach that one object.
    bind(BackupServerClient.class).toInstance(server);
    bind(KeysDownloader.class).toInstance(server);
    bind(KeysUploader.class).toInstance(server);
    // Guice fills DatabaseDirectory's static injection points when the injector is created, before
    // any instance is asked for.
    requestStaticInjection(DatabaseDirectory.class);
  }

  @Provides
  @Singleton
  ClientAPIProtos.ClientBackendService.BlockingInterface clientBackendService(ClientBackend backend) {
    return InProcessRpc.connect(backend);
  }
}
