package com.lanvavo.logging;

import org.pmw.tinylog.Configuration;
import org.pmw.tinylog.LogEntry;
import org.pmw.tinylog.writers.LogEntryValue;
import org.pmw.tinylog.writers.Writer;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.EnumSet;
import java.util.Set;

/**
 * Appends each log entry, as the console shows it, to the program's log file. Writing holds the
 * owner's roll lock, so it waits while the file is rolled, and then starts a new file.
 */
class LogFileWriter implements Writer {

    private final LogOwner owner;

    private final Path file;

    LogFileWriter(LogOwner owner, Path file) {
        this.owner = owner;
        this.file = file;
    }

    @Override
    public Set<LogEntryValue> getRequiredLogEntryValues() {
        return EnumSet.of(LogEntryValue.DATE, LogEntryValue.THREAD, LogEntryValue.LEVEL, LogEntryValue.MESSAGE, LogEntryValue.EXCEPTION);
    }

    @Override
    public void init(Configuration configuration) {
        //nop
    }

    @Override
    public void write(LogEntry logEntry) throws IOException {
        // Formatted before taking the lock, so the roll waits only for the write.
        byte[] line = ConsoleLogFormatter.format(logEntry).getBytes(StandardCharsets.UTF_8);
        synchronized (owner.rollLock) {
            // Opened and closed per entry, so once the file is rolled away the next entry creates
            // it anew.
            Files.write(file, line, StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        }
    }

    @Override
    public void flush() {
        //nop
    }

    @Override
    public void close() {
        //nop
    }
}
