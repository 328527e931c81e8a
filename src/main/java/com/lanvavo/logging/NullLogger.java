/*
 * A logger whose log method ignores every event, leaving only the level held by BaseLogger.
 */
package com.lanvavo.logging;

import org.pmw.tinylog.Level;

public class NullLogger extends BaseLogger {

    NullLogger(Level logLevel) {
        super(logLevel);
    }

    @Override
    public void log(Level level, LogEvent event) {

    }
}
