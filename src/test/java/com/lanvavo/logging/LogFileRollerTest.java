/*
 * Tests how LogFileRoller archives log files left by an earlier run, and what it does when
 * archiving fails. The first test starts a LogOwner twice on the same folder. The second start
 * must zip the earlier log and delete it. The other two tests run the roller directly, with a
 * LogOwner whose rollFile is overridden to force a failure: a returned archive that does not
 * exist, or a thrown IOException.
 */
package com.lanvavo.logging;

import org.pmw.tinylog.Level;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipFile;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class LogFileRollerTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Writes the five bytes of "hello", so each file has content to archive.
     */
    private File write(Path dir, String name) throws IOException {
        return Files.write(dir.resolve(name), "hello".getBytes(StandardCharsets.UTF_8)).toFile();
    }

    @Test
    public void startArchivesLeftFilesThenDeletesThem() throws Exception {
        Path logs = tmp.newFolder("logs").toPath();
        new LogOwner(logs, Level.INFO, true).start();
        AppLog.info("hello");
        File log = logs.resolve(LogOwner.LOG_FILE).toFile();
        // Only the end of the line is compared, because it begins with a timestamp.
        String line = ": [" + Thread.currentThread().getName() + "] hello\n";
        assertTrue(new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8).endsWith(line));

        new LogOwner(logs, Level.INFO, true).start();
        // Polls up to 100 times at 50 ms, about 5 s in all, because the old file is still present
        // when start returns.
        for (int i = 0; i < 100 && log.exists(); i++) {
            Thread.sleep(50);
        }
        assertFalse(log.exists());
        File[] left = logs.toFile().listFiles();
        // After rolling, the zip archive is the only file left in the folder; its first entry must
        // still end with the logged line.
        assertEquals(1, left.length);
        try (ZipFile zip = new ZipFile(left[0])) {
            assertTrue(new String(zip.getInputStream(zip.entries().nextElement()).readAllBytes(), StandardCharsets.UTF_8).endsWith(line));
        }
    }

    @Test
    public void keepsTheFileWhenArchivingFails() throws Exception {
        Path logs = tmp.newFolder("logs").toPath();
        File log = write(logs, "a.log");
        // Returning a path that does not exist makes the archive count as failed, so the source
        // file must survive.
        LogOwner owner = new LogOwner(logs, Level.INFO, true) {
            @Override
            List rollFile(File file) {
                return Collections.singletonList(logs.resolve("missing").toFile());
            }
        };
        new LogFileRoller(owner, new File[]{log}).run();
        assertArrayEquals(new String[]{"a.log"}, logs.toFile().list());
        // The owner's rolling flag must be back to false after run, even though archiving failed.
        assertFalse(owner.rolling);
    }

    @Test
    public void whenRollingFailsDeletesOnlyFilesOlderThanAWeek() throws Exception {
        Path logs = tmp.newFolder("logs").toPath();
        File old = write(logs, "old.log");
        File recent = write(logs, "new.log");
        // Setting the file back 8 days of 86,400,000 ms each puts it past the one-week limit;
        // new.log keeps its current time.
        assertTrue(old.setLastModified(System.currentTimeMillis() - 8 * 86_400_000L));
        LogOwner owner = new LogOwner(logs, Level.INFO, true) {
            @Override
            List rollFile(File file) throws IOException {
                throw new IOException("busy");
            }
        };
        new LogFileRoller(owner, new File[]{old, recent}).run();
        assertFalse(old.exists());
        assertTrue(recent.exists());
    }
}
