/*
 * Ignores activation and deactivation; it keeps the owner it was given but never reads it.
 */
package com.lanvavo.logging;

import org.pmw.tinylog.Level;

import java.util.Set;

class NullLogListener implements LogListener {

    @SuppressWarnings("unused")
    final LogOwner owner;

    NullLogListener(final LogOwner owner) {
        this.owner = owner;
    }

    @Override
    public void onActivate(Level level, Set<LogEvent> pendingEvents) { /* noop */ }

    @Override
    public void onDeactivate(Level level) { /* noop */ }
}
