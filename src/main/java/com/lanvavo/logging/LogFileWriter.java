package com.lanvavo.logging;

import org.f.a.d.b_2;
import org.f.a.d.e;
import org.f.a.l;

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
class LogFileWriter implements e {

    private final LogOwner owner;

    private final Path file;

    LogFileWriter(LogOwner owner, Path file) {
        this.owner = owner;
        this.file = file;
    }

    @Override
    public Set<b_2> b() {
        return EnumSet.of(b_2.DATE, b_2.THREAD, b_2.LEVEL, b_2.MESSAGE, b_2.EXCEPTION);
    }

    @Override
    public void a(org.f.a.b_2 configuration) {
        //nop
    }

    @Override
    public void a(l l) throws IOException {
        byte[] line = ConsoleLogFormatter.format(l).getBytes(StandardCharsets.UTF_8);
        synchronized (owner.rollLock) {
            Files.write(file, line, StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        }
    }

    @Override
    public void d() {
        //nop
    }

    @Override
    public void e() {
        //nop
    }
}
