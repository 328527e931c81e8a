package com.lanvavo.logging;

import org.pmw.tinylog.Level;

import java.util.Set;

/**
 * Told when adaptive logging starts and stops.
 */
interface LogListener {

    /**
     * Adaptive logging started: the backend should log at the given level, and the events held back
     * so far can be written.
     */
    void onActivate(Level level, Set<LogEvent> pendingEvents);

    /**
     * Adaptive logging stopped: the backend returns to the given (configured) level.
     */
    void onDeactivate(Level level);
}
