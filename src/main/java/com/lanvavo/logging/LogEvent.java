/*
 * An immutable record of one log call, built by AppLog with its capture time in milliseconds.
 */
package com.lanvavo.logging;

import org.pmw.tinylog.Level;

class LogEvent {

    public final Level level;

    public final String message;

    public final Throwable throwable;

    public final Object[] args;

    public final long timestamp;

    LogEvent(Level level, long timestamp, String message, Throwable throwable, Object[] args) {
        this.level = level;
        this.timestamp = timestamp;
        this.message = message;
        this.throwable = throwable;
        // args holds what LogFormatter.normalizeArgs returns for the given throwable.
        this.args = LogFormatter.normalizeArgs(throwable, args);
    }
}
