package com.lanvavo.logging;

import org.pmw.tinylog.Configuration;
import org.pmw.tinylog.Level;
import org.pmw.tinylog.LogEntry;
import org.pmw.tinylog.writers.LogEntryValue;
import org.pmw.tinylog.writers.Writer;

import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.EnumSet;
import java.util.Locale;
import java.util.Set;

/**
 * Writes log entries to the console; errors and warnings go to stderr, the rest to stdout.
 */
@SuppressWarnings("NonApiMethod")
public class ConsoleLogFormatter implements Writer {

    /**
     * The lock is shared across all instances because the date format and the two console streams
     * are shared.
     */
    private static final Object lock = new Object();

    /**
     * SimpleDateFormat is not thread-safe; it is only used inside the lock.
     */
    private static final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss.SSS", Locale.ENGLISH);

    @Override
    public void close() {
        //nop
    }

    @Override
    public Set<LogEntryValue> getRequiredLogEntryValues() {
        // Every value that format reads from the entry is requested.
        return EnumSet.of(LogEntryValue.DATE, LogEntryValue.THREAD, LogEntryValue.LEVEL, LogEntryValue.MESSAGE, LogEntryValue.EXCEPTION);
    }

    @Override
    public void flush() {
        //nop
    }

    @Override
    public void init(Configuration configuration) {
        //nop
    }

    @Override
    public void write(LogEntry logEntry) {
        synchronized (lock) {
            PrintStream ps = streamFor(logEntry.getLevel());
            ps.print(format(logEntry));
            ps.flush();
        }
    }

    /**
     * The entry as it is printed: one line, then the stack trace of its exception if it has one.
     */
    static String format(LogEntry logEntry) {
        synchronized (lock) {
            StringWriter b = new StringWriter();
            b.write(timeFormat.format(logEntry.getDate()));
            b.write(" ");
            b.write(logEntry.getLevel().name());
            writeThread(logEntry, b);
            LogFormatter.writeMessage(logEntry.getMessage(), b);
            if (logEntry.getException() != null) {
                b.write('\n');
                // The stack trace goes into the same buffer, so the whole entry is printed and
                // flushed in one write.
                logEntry.getException().printStackTrace(new PrintWriter(b));
            }
            b.write('\n');
            return b.toString();
        }
    }

    private static void writeThread(LogEntry logEntry, StringWriter b) {
        b.write(": [");
        b.write(logEntry.getThread().getName());
        b.write("] ");
    }

    private static PrintStream streamFor(Level logLevel) {
        if (logLevel == Level.ERROR || logLevel == Level.WARNING) {
            return System.err;
        } else {
            return System.out;
        }
    }
}
