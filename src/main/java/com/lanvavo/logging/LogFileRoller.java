/*
 * Rolls and archives a batch of log files while holding the owner's roll lock and keeping the
 * owner's rolling flag set until it finishes. Each file is handled in its own try, so one failure
 * does not stop the rest of the batch.
 */
package com.lanvavo.logging;

import com.lanvavo.util.CommonUtils;
import org.pmw.tinylog.InternalLogger;

import java.io.File;
import java.util.List;

class LogFileRoller implements Runnable {

    private final LogOwner owner;

    private final File[] files;

    LogFileRoller(LogOwner owner, File[] files) {
        this.owner = owner;
        this.files = files;
    }

    @Override
    public void run() {
        synchronized (owner.rollLock) {
            owner.rolling = true;

            try {
                for (final File file : files) {
                    try {
                        // The original is deleted only when archive reports success; otherwise it
                        // stays in place.
                        final List tmpFiles = owner.rollFile(file);

                        // Delete the original file once the rolled files have been archived.
                        if (owner.archive(tmpFiles)) {
                            owner.deleteFile(file);
                        }

                    } catch (final Throwable e) {
                        // Remove log files older than a week.
                        if (CommonUtils.isOlderThan(file.lastModified(), 604800000L)) {
                            // 604800000 ms is 7 × 24 × 3600 × 1000. The delete has its own catch,
                            // so a failed delete does not skip the error log below.
                            try {
                                owner.deleteFile(file);
                            } catch (final Throwable ee) {
                                InternalLogger.error(ee, "Unable to delete old log file");
                            }
                        }

                        InternalLogger.error(e, "Unable to roll file " + file.getPath());

                        // Wait before trying the next file.
                        CommonUtils.sleep(1_000);
                    }
                }

            } finally {
                owner.rolling = false;
            }
        }
    }
}
