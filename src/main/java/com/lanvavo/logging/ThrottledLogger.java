/*
 * Watches the mix of recent levels and, once errors make up a large share, tells its listeners to
 * switch adaptive logging on, handing them the events held back while their level was disabled.
 * When errors fall back, it switches off, drops the held events and restarts the count. All work
 * in log runs under one lock, and listeners are called while that lock is held.
 */
package com.lanvavo.logging;

import com.lanvavo.util.CommonUtils;
import com.lanvavo.util.Platform;
import com.lanvavo.util.CollectionUtils;
import org.pmw.tinylog.Level;

import java.util.HashSet;
import java.util.Set;

public class ThrottledLogger extends BaseLogger {

    private static final Level defaultLevel = Level.INFO;

    private final Object lock = new Object();

    private final HashSet<LogListener> listeners = new HashSet<>();

    /**
     * Events that arrive while their level is disabled are kept here so a later activation can
     * replay them; the set is cleared on deactivation.
     */
    private final Set<LogEvent> pending = CollectionUtils.newSet(20);

    private final LogRateTracker rateTracker = new LogRateTracker();

    public ThrottledLogger(Level logLevel, LogListener logListener) {
        super(logLevel);
        addListener(logListener);
    }

    public void addListener(LogListener listener) {
        listeners.add(listener);
    }

    @Override
    public void log(Level level, LogEvent event) {
        synchronized (lock) {
            try {
                try {
                    rateTracker.add(level);
                } catch (final InterruptedException ignored) {
                }

                // A null event comes from AppLog's flushing check: it counts toward the rate but
                // is never held.
                if (event != null && !isEnabled(level)) {
                    pending.add(event);
                }

                // No decision is made until the window holds 20 levels. For example, 2 errors in
                // 20 give 0.1 and activate, and logging stays on until the ratio drops to 0.05.
                if (rateTracker.size() >= 20) {
                    double errorRatio = rateTracker.errorRatio();
                    if (shouldActivate(errorRatio)) {
                        activate();
                    } else if (shouldDeactivate(errorRatio)) {
                        deactivate();
                    }
                }

            } catch (OutOfMemoryError e) {
                // This is called from every thread, so an OutOfMemoryError is handled here rather than passed on.
                Platform.onOutOfMemory();
                //noinspection MagicNumber
                CommonUtils.pause(5_000);
            }
        }
    }

    private boolean shouldActivate(double errorRatio) {
        return !isActive() && errorRatio >= 0.1;
    }

    private boolean shouldDeactivate(double errorRatio) {
        return isActive() && errorRatio <= 0.05;
    }

    private void activate() {
        active = true;
        for (LogListener listener : listeners) {
            listener.onActivate(ThrottledLogger.defaultLevel, pending);
        }
    }

    private void deactivate() {
        active = false;
        pending.clear();
        // After the reset, 20 new entries are needed before the next decision.
        rateTracker.reset();
        if (level != null) {
            for (LogListener listener : listeners) {
                listener.onDeactivate(level);
            }
        }
    }
}
