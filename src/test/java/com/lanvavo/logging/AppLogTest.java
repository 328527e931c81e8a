/*
 * Checks what AppLog prints to the console once a LogOwner has been started on a temporary logs
 * folder. The capture and restore pair swaps System.out and System.err for in-memory buffers
 * around each test, so a test can read exactly what was printed. One test runs at INFO with
 * adaptive logging off and checks the line format and which stream each level goes to. The other
 * runs at WARNING with adaptive logging on. It checks that held info entries are printed once
 * errors become frequent, and held again once errors become rare.
 */
package com.lanvavo.logging;

import com.lanvavo.protocol.CommonProtos.FilePath;
import com.lanvavo.protocol.CommonProtos.LogType;
import org.pmw.tinylog.Level;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Paths;
import java.util.regex.Pattern;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class AppLogTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * The real streams are saved before capture replaces them, so restore can put them back;
     * without this, later tests would print into this test's buffers.
     */
    private final PrintStream stdout = System.out;
    private final PrintStream stderr = System.err;
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private final ByteArrayOutputStream err = new ByteArrayOutputStream();

    @Before
    public void capture() {
        System.setOut(new PrintStream(out, true));
        System.setErr(new PrintStream(err, true));
    }

    @After
    public void restore() {
        System.setOut(stdout);
        System.setErr(stderr);
    }

    /**
     * Each test logs into a fresh "logs" folder under the rule's root; passing true for the flag
     * turns adaptive logging off.
     */
    private void start(Level level, boolean adaptiveLoggingDisabled) throws IOException {
        new LogOwner(tmp.getRoot().toPath().resolve("logs"), level, adaptiveLoggingDisabled).start();
    }

    @Test
    public void writesOneReadableLinePerEntryToTheRightStream() throws Exception {
        start(Level.INFO, true);
        FilePath file = FilePath.newBuilder().setPath("/docs/a.txt").build();
        // Each extra argument is appended as Name=value. Both the protocol FilePath and the
        // java.nio Path print as FilePath, the long prints as Size, and the String prints as
        // Value.
        AppLog.info("Uploaded", LogType.UIBackend, file, 2048L, "fast", Paths.get("/tmp/x"));
        // The null argument adds nothing to the line; report prints at WARNING on the error
        // stream.
        AppLog.report("Odd", LogType.H2Base, null);
        AppLog.error("Failed", LogType.FileDataBlockDatabase, new IOException("disk full"));
        AppLog.debug("hidden");

        // Pattern.quote keeps brackets or dots in the thread name from acting as regex syntax.
        String head = "\\d\\d:\\d\\d:\\d\\d\\.\\d{3} %s: " + Pattern.quote("[" + Thread.currentThread().getName() + "]");
        assertTrue(out.toString(), out.toString().matches(String.format(head, "INFO")
                + " Uploaded LogType=UIBackend FilePath=/docs/a.txt Size=2048 Value=fast FilePath=/tmp/x\n"));
        // WARNING and ERROR lines both go to err, in call order. DOTALL lets the trailing .* span
        // every remaining stack frame, so only the exception line and its first frame are matched
        // exactly.
        assertTrue(err.toString(), Pattern.compile(String.format(head, "WARNING") + " Odd LogType=H2Base\n"
                + String.format(head, "ERROR") + " Failed LogType=FileDataBlockDatabase\n"
                + "java.io.IOException: disk full\n\tat .*\n", Pattern.DOTALL).matcher(err.toString()).matches());
    }

    @Test
    public void adaptiveLoggingWritesHeldInfoWhileErrorsAreFrequent() throws Exception {
        // At WARNING with adaptive logging on, info entries are held rather than printed.
        start(Level.WARNING, false);
        for (int i = 0; i < 18; i++) {
            AppLog.info("held " + i);
        }
        assertFalse(out.toString().contains("held"));

        // The 18 held entries plus 2 errors give 2 errors in 20 entries, or 10 %. At that point
        // every held entry is printed with a Date= field appended.
        AppLog.error("first");
        AppLog.error("second"); // 2 errors in 20 entries: 10 %
        assertTrue(out.toString().contains("held 0 Date="));
        assertTrue(out.toString().contains("held 17 Date="));

        for (int i = 0; i < 20; i++) {
            AppLog.info("live " + i); // the 20th makes it 2 in 40: 5 %
        }
        // Only live 18 is checked to be printed; the 20th live entry drops the error share to 2 in
        // 40, or 5 %, which prints the deactivation notice and makes later info entries held
        // again.
        assertTrue(out.toString().contains("live 18"));
        assertTrue(out.toString().contains("Deactivating adaptive logging"));
        AppLog.info("after");
        assertFalse(out.toString().contains("after"));
    }
}
