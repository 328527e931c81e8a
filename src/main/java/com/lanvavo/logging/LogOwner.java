package com.lanvavo.logging;

import org.pmw.tinylog.Configurator;
import org.pmw.tinylog.InternalLogger;
import org.pmw.tinylog.Level;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Sets logging up: console output through {@link ConsoleLogFormatter} at the configured level, the
 * same lines appended to the log file {@value #LOG_FILE} in the log directory, and the log files left
 * there by earlier runs rolled into zip archives.
 */
public class LogOwner {

    static final String LOG_FILE = "backend.log";

    /**
     * LogFileWriter holds this around each append, so whoever holds it keeps the log file from
     * being written.
     */
    final Object rollLock = new Object();

    volatile boolean rolling;

    private final Path logDir;

    private final Level level;

    private final boolean adaptiveLoggingDisabled;

    public LogOwner(Path logDir, Level level, boolean adaptiveLoggingDisabled) {
        this.logDir = logDir;
        this.level = level;
        this.adaptiveLoggingDisabled = adaptiveLoggingDisabled;
    }

    /**
     * Configures AppLog and rolls the files left in the log directory on a background thread.
     */
    public void start() throws IOException {
        Files.createDirectories(logDir);
        // Listed before AppLog is configured, so the list holds only files of earlier runs; zips
        // are already archived and skipped.
        File[] files = logDir.toFile().listFiles(f -> f.isFile() && !f.getName().endsWith(".zip"));
        Configurator backend = Configurator.defaultConfig().level(level).writer(new ConsoleLogFormatter()).addWriter(new LogFileWriter(this, logDir.resolve(LOG_FILE)));
        AppLog.configure(backend, level, adaptiveLoggingDisabled);

        if (files != null && files.length > 0) {
            Thread roller = new Thread(new LogFileRoller(this, files), "LogFileRoller");
            // Daemon, so rolling never keeps the process from exiting.
            roller.setDaemon(true);
            roller.start();
        }
    }

    /**
     * Copies the file aside into the log directory and returns the copy, the piece to archive.
     */
    List rollFile(File file) throws IOException {
        // The copy is named with the current milliseconds, e.g. backend.log.123456; an older piece
        // of the same name is replaced.
        Path piece = logDir.resolve(file.getName() + "." + System.currentTimeMillis());
        Files.copy(file.toPath(), piece, StandardCopyOption.REPLACE_EXISTING);
        return Collections.singletonList(piece.toFile());
    }

    /**
     * Zips the pieces into the log directory, named after the first, and deletes them. True only
     * when every piece went into a closed archive; an incomplete one is deleted.
     */
    boolean archive(List pieces) throws IOException {
        // Copied so the caller's list is left unchanged.
        List<File> files = new ArrayList<>((List<File>) pieces);
        if (files.isEmpty()) {
            return false;
        }
        // Named after the first piece, e.g. backend.log.123456.zip; an existing zip of that name
        // is overwritten.
        Path zip = logDir.resolve(files.get(0).getName() + ".zip");
        boolean complete = false;
        try {
            try (OutputStream out = Files.newOutputStream(zip); ZipOutputStream zipOut = new ZipOutputStream(out)) {
                for (File file : files) {
                    zipOut.putNextEntry(new ZipEntry(file.getName()));
                    Files.copy(file.toPath(), zipOut);
                    zipOut.closeEntry();
                }
            }
            // Set only after the zip stream closed, since closing writes the end of the archive.
            complete = true;
        } catch (IOException e) {
            InternalLogger.error(e, "Unable to archive " + zip);
        } finally {
            if (!complete) {
                Files.deleteIfExists(zip);
            }
            for (File file : files) {
                // The pieces are deleted whether or not the archive was complete.
                Files.deleteIfExists(file.toPath());
            }
        }
        return complete;
    }

    void deleteFile(File file) throws IOException {
        // Unlike deleteIfExists, throws when the file is missing.
        Files.delete(file.toPath());
    }
}
