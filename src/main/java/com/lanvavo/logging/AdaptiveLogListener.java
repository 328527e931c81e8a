package com.lanvavo.logging;

import org.f.a.k;
import org.f.a.n;

import java.util.Set;

final class AdaptiveLogListener implements LogListener {

    @Override
    public void onActivate(k level, Set<LogEvent> pendingEvents) {
        // The backend level is changed before the replay, so buffered events below the old
        // threshold are now written.
        AppLog.deactivate(level);
        n.c("Activating adaptive logging");
        // Events held back while their level was disabled are replayed in set order, which need
        // not be the order they were logged.
        for (LogEvent event : pendingEvents) {
            final String msg = AppLog.formatEvent(event);
            final Throwable throwable = event.throwable;
            final boolean throwableIsNotNull = throwable != null;
            final Object[] args = event.args;

            // Each level uses its own backend call; a throwable stored on the event comes first,
            // then the first throwable found among the args.
            switch (event.level) {
                case INFO:
                    if (throwableIsNotNull) {
                        n.b(throwable, msg);
                    } else {
                        if (args != null) {
                            final int i = AppLog.indexOfThrowable(args);
                            if (i != -1) {
                                n.b((Throwable) args[i], msg);
                            } else {
                                n.c(msg);
                            }
                        } else {
                            n.c(msg);
                        }
                    }
                    break;
                // The message passes through formatEvent, so it carries the structured fields and
                // a Date field taken from the original timestamp.
                case DEBUG:
                    if (throwableIsNotNull) {
                        n.a(throwable, msg);
                    } else {
                        if (args != null) {
                            final int i = AppLog.indexOfThrowable(args);
                            if (i != -1) {
                                n.a((Throwable) args[i], msg);
                            } else {
                                n.b(msg);
                            }
                        } else {
                            n.b(msg);
                        }
                    }
                    break;
                case WARNING:
                    if (throwableIsNotNull) {
                        n.c(throwable, msg);
                    } else {
                        if (args != null) {
                            final int i = AppLog.indexOfThrowable(args);
                            if (i != -1) {
                                n.c((Throwable) args[i], msg);
                            } else {
                                n.d(msg);
                            }
                        } else {
                            n.d(msg);
                        }
                    }
                    break;
                case ERROR:
                    if (throwableIsNotNull) {
                        n.d(throwable, msg);
                    } else {
                        if (args != null) {
                            final int i = AppLog.indexOfThrowable(args);
                            if (i != -1) {
                                n.d((Throwable) args[i], msg);
                            } else {
                                n.e(msg);
                            }
                        } else {
                            n.e(msg);
                        }
                    }
                    break;
            }
        }
    }

    @Override
    public void onDeactivate(k level) {
        // This line is written before the level is restored, so it still shows at the level that
        // adaptive logging raised to.
        n.c("Deactivating adaptive logging");
        AppLog.deactivate(level);
    }
}
