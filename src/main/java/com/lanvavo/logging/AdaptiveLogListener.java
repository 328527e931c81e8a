/*
 * When adaptive logging switches on, sets the tinylog backend to the given level and replays the
 * held events through tinylog, each at its own level. When it switches off, restores the given
 * level. Each replayed line is rebuilt by AppLog.formatEvent, so it carries its fields plus a Date
 * field with the original capture time, and it keeps an exception when one can be found.
 */
package com.lanvavo.logging;

import org.pmw.tinylog.Level;
import org.pmw.tinylog.Logger;

import java.util.Set;

final class AdaptiveLogListener implements LogListener {

    @Override
    public void onActivate(Level level, Set<LogEvent> pendingEvents) {
        // The level is set before the activation notice is logged, so the notice passes the
        // threshold even when the configured level is stricter than INFO.
        AppLog.setBackendLevel(level);
        Logger.info("Activating adaptive logging");
        for (LogEvent event : pendingEvents) {
            final String msg = AppLog.formatEvent(event);
            final Throwable throwable = event.throwable;
            final boolean throwableIsNotNull = throwable != null;
            final Object[] args = event.args;

            // Levels other than the four handled cases, such as TRACE, match no case and are
            // dropped without output.
            switch (event.level) {
                case INFO:
                    // The exception is the event's own throwable first, else the first Throwable
                    // in args, else none. For example, args of a FilePath and an IOException give
                    // index 1, so the IOException is logged with the message.
                    if (throwableIsNotNull) {
                        Logger.info(throwable, msg);
                    } else {
                        // args is checked for null first because indexOfThrowable reads
                        // args.length.
                        if (args != null) {
                            final int i = AppLog.indexOfThrowable(args);
                            if (i != -1) {
                                Logger.info((Throwable) args[i], msg);
                            } else {
                                Logger.info(msg);
                            }
                        } else {
                            Logger.info(msg);
                        }
                    }
                    break;
                case DEBUG:
                    if (throwableIsNotNull) {
                        Logger.debug(throwable, msg);
                    } else {
                        if (args != null) {
                            final int i = AppLog.indexOfThrowable(args);
                            if (i != -1) {
                                Logger.debug((Throwable) args[i], msg);
                            } else {
                                Logger.debug(msg);
                            }
                        } else {
                            Logger.debug(msg);
                        }
                    }
                    break;
                case WARNING:
                    if (throwableIsNotNull) {
                        Logger.warn(throwable, msg);
                    } else {
                        if (args != null) {
                            final int i = AppLog.indexOfThrowable(args);
                            if (i != -1) {
                                Logger.warn((Throwable) args[i], msg);
                            } else {
                                Logger.warn(msg);
                            }
                        } else {
                            Logger.warn(msg);
                        }
                    }
                    break;
                case ERROR:
                    if (throwableIsNotNull) {
                        Logger.error(throwable, msg);
                    } else {
                        if (args != null) {
                            final int i = AppLog.indexOfThrowable(args);
                            if (i != -1) {
                                Logger.error((Throwable) args[i], msg);
                            } else {
                                Logger.error(msg);
                            }
                        } else {
                            Logger.error(msg);
                        }
                    }
                    break;
            }
        }
    }

    @Override
    public void onDeactivate(Level level) {
        // The notice is logged before the level is restored, while the backend still runs at the
        // activation level, so a stricter restored level does not hide it.
        Logger.info("Deactivating adaptive logging");
        AppLog.setBackendLevel(level);
    }
}
