package com.lanvavo;

import com.lanvavo.backend.database.FileDataBlockDatabase;
import com.lanvavo.backend.keys.CryptoGate;
import com.lanvavo.backend.keys.EncryptionKeyManager;
import com.lanvavo.backend.scheduling.SchedulerService;
import com.lanvavo.backend.upload.FileDataBlockDownloader;
import com.lanvavo.backend.upload.FileDataBlockUploader;
import com.lanvavo.events.AppEventBus;
import com.lanvavo.experiments.AbTestAssigner;
import com.lanvavo.logging.AppLog;
import com.lanvavo.logging.LogOwner;
import com.lanvavo.platform.Jars;
import com.lanvavo.protocol.ClientAPIProtos;
import com.lanvavo.stubs.InMemoryBackupServer;
import com.google.inject.Guice;
import com.google.inject.Injector;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.pmw.tinylog.Level;

/**
 * Starts the backend on a data directory: logging, the A/B variants, the injected services with
 * their event handlers, and the periodic upload of database changes.
 */
public final class Main {
  private Main() {
  }

  public static Injector start(Path dataDir) throws Exception {
    // Each call creates a new in-memory server, so nothing uploaded carries over between starts.
    return start(dataDir, new InMemoryBackupServer());
  }

  public static Injector start(Path dataDir, InMemoryBackupServer server) throws Exception {
    // Does not fail if the directory already exists. It must exist before logs are written under
    // it.
    Files.createDirectories(dataDir);
    new LogOwner(dataDir.resolve("logs"), Level.INFO, false).start();
    // These static setups run before the injector is built, so the services it creates come after
    // them.
    AbTestAssigner.assignAll();
    Jars.setDataDirectory(dataDir);

    Injector injector = Guice.createInjector(new BackendModule(dataDir, server));
    AppEventBus eventBus = injector.getInstance(AppEventBus.class);
    // Registered before the database opens, so a database rebuilt while opening is restored too.
    eventBus.register(injector.getInstance(FileDataBlockDownloader.class));
    eventBus.register(injector.getInstance(FileDataBlockDatabase.class));
    eventBus.register(injector.getInstance(EncryptionKeyManager.class));
    eventBus.register(injector.getInstance(FileDataBlockUploader.class));
    // Opened only after all four handlers are registered, so anything posted while opening reaches
    // them.
    injector.getInstance(CryptoGate.class).open();
    // Uploads start last, once the gate is open.
    injector.getInstance(FileDataBlockUploader.class).start();
    AppLog.info("Backend started on " + dataDir);
    return injector;
  }

  /**
   * Stops the uploads and tells every part to close, as at the end of the program.
   */
  public static void stop(Injector injector) {
    // Uploads and scheduled work stop before the events are posted, so they are not running while
    // parts close.
    injector.getInstance(FileDataBlockUploader.class).stop();
    injector.getInstance(SchedulerService.class).shutdown();
    AppEventBus eventBus = injector.getInstance(AppEventBus.class);
    // ShutdownEvent is always posted before CloseExternalResourcesEvent.
    eventBus.post(ClientAPIProtos.ShutdownEvent.getDefaultInstance());
    eventBus.post(ClientAPIProtos.CloseExternalResourcesEvent.getDefaultInstance());
  }

  public static void main(String[] args) throws Exception {
    if (args.length != 1) {
      System.err.println("usage: Main <data directory>");
      // Exit status 2 means a wrong argument count.
      System.exit(2);
    }
    Injector injector = start(Paths.get(args[0]));
    // stop runs on any JVM exit, including a signal.
    Runtime.getRuntime().addShutdownHook(new Thread(() -> stop(injector), "shutdown"));
    // Joining its own thread blocks forever, so the process lives until it is killed or exits.
    Thread.currentThread().join();
  }
}
