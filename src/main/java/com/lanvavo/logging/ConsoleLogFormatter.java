package com.lanvavo.logging;

import org.f.a.d.b_2;
import org.f.a.d.e;
import org.f.a.k;
import org.f.a.l;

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
public class ConsoleLogFormatter implements e {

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
    public void e() {
        //nop
    }

    @Override
    public Set<b_2> b() {
        // Every value that format reads from the entry is requested.
        return EnumSet.of(b_2.DATE, b_2.THREAD, b_2.LEVEL, b_2.MESSAGE, b_2.EXCEPTION);
    }

    @Override
    public void d() {
        //nop
    }

    @Override
    public void a(org.f.a.b_2 configuration) {
        //nop
    }

    @Override
    public void a(l l) {
        synchronized (lock) {
            PrintStream ps = streamFor(l.i());
            ps.print(format(l));
            ps.flush();
        }
    }

    /**
     * The entry as it is printed: one line, then the stack trace of its exception if it has one.
     */
    static String format(l l) {
        synchronized (lock) {
            StringWriter b = new StringWriter();
            b.write(timeFormat.format(l.a()));
            b.write(" ");
            b.write(l.i().name());
            writeCaller(l, b);
            LogFormatter.writeMessage(l.j(), b);
            if (l.k() != null) {
                b.write('\n');
                // The stack trace goes into the same buffer, so the whole entry is printed and
                // flushed in one write.
                l.k().printStackTrace(new PrintWriter(b));
            }
            b.write('\n');
            return b.toString();
        }
    }

    private static void writeCaller(l l, StringWriter b) {
        b.write(": [");
        b.write(l.c().getName());
        b.write("] ");
    }

    private static PrintStream streamFor(k logLevel) {
        if (logLevel == k.ERROR || logLevel == k.WARNING) {
            return System.err;
        } else {
            return System.out;
        }
    }
}
