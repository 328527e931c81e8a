package com.lanvavo.logging;

import org.f.a.k;

/**
 * Holds the configured level and whether adaptive logging is active; while it is, INFO counts as
 * enabled even when the configured level is higher.
 */
public abstract class BaseLogger {

    protected final k level;

    protected volatile boolean active;

    BaseLogger(k level) {
        this.level = level;
    }

    public k getLevel() {
        return level;
    }

    public boolean isEnabled(k logLevel) {
        k threshold = active && level.compareTo(k.INFO) > 0 ? k.INFO : level;
        return logLevel.compareTo(threshold) >= 0;
    }

    boolean isActive() {
        return active;
    }

    /**
     * Takes one event at the given level; the event is null when only a level check happened.
     */
    public abstract void log(k level, LogEvent event);
}
