package com.lanvavo.logging;

import org.f.a.k;

/**
 * Stores the level for enable checks but drops every event, so adaptive logging never activates.
 */
public class NullLogger extends BaseLogger {

    NullLogger(k logLevel) {
        super(logLevel);
    }

    @Override
    public void log(k level, LogEvent event) {

    }
}
