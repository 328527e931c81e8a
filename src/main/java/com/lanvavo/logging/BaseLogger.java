package com.lanvavo.logging;

import org.pmw.tinylog.Level;

/**
 * Holds the configured level and whether adaptive logging is active; while it is, INFO counts as
 * enabled even when the configured level is higher.
 */
public abstract class BaseLogger {

    protected final Level level;

    /**
     * Volatile because it is written and read on different threads.
     */
    protected volatile boolean active;

    BaseLogger(Level level) {
        this.level = level;
    }

    public Level getLevel() {
        return level;
    }

    public boolean isEnabled(Level logLevel) {
        // Only a stricter configured level drops to INFO; configured WARN logs INFO while active,
        // configured DEBUG stays DEBUG.
        Level threshold = active && level.compareTo(Level.INFO) > 0 ? Level.INFO : level;
        return logLevel.compareTo(threshold) >= 0;
    }

    boolean isActive() {
        return active;
    }

    /**
     * Takes one event at the given level; the event is null when only a level check happened.
     */
    public abstract void log(Level level, LogEvent event);
}
