package com.lanvavo.logging;

import com.lanvavo.protocol.CommonProtos.DataBlockID;
import com.lanvavo.protocol.CommonProtos.FilePath;
import com.lanvavo.protocol.CommonProtos.LogSubType;
import com.lanvavo.protocol.CommonProtos.LogType;
import com.lanvavo.protocol.CommonProtos.NodeID;
import com.lanvavo.protocol.CommonProtos.Severity;
import com.lanvavo.protocol.CommonProtos.UserID;
import com.lanvavo.protocol.helpers.DataBlockIDHelper;
import com.lanvavo.util.CommonUtils;
import org.f.a.g;
import org.f.a.k;
import org.f.a.n;

import java.nio.file.Path;

/**
 * Static logging facade that forwards every event to the active logger and appends structured fields to messages.
 */
public class AppLog {

    private static BaseLogger activeLogger = new NullLogger(k.INFO);

    private static g backend;

    static synchronized void configure(g backend, final k logLevel, boolean adaptiveLoggingDisabled) {
        AppLog.backend = backend;
        AppLog.backend.d(); // Initialise loggers
        if (adaptiveLoggingDisabled) {
            activeLogger = new NullLogger(logLevel);
        } else {
            activeLogger = new ThrottledLogger(logLevel, new AdaptiveLogListener());
        }
    }

    public static void debug(String message) {
        if (isDebugEnabled()) {
            n.b(message);
        }
    }

    public static void debug(String message, Throwable cause) {
        debug(message, cause, (Object[]) null);
    }

    public static void debug(String message, Object... args) {
        debug(message, null, args);
    }

    private static void debug(String message, Throwable cause, Object... args) {
        if (isDebugEnabled()) {
            cause = findThrowable(k.DEBUG, cause, args);
            n.a(cause, formatMessage(message, args));
        }
    }

    public static void info(String message) {

        dispatchEvent(k.INFO, message, null, null);
        if (isInfoEnabled(false)) {
            n.c(message);
        }
    }

    public static void info(String message, Throwable throwable) {
        info(message, throwable, (Object[]) null);
    }

    public static void info(String message, Object... args) {
        info(message, null, args);
    }

    private static void info(String message, Throwable throwable, Object... args) {
        throwable = findThrowable(k.INFO, throwable, args);
        if (LogFormatter.shouldLog(throwable)) {
            dispatchEvent(k.INFO, message, throwable, args);
            if (isInfoEnabled(false)) {
                n.b(throwable, formatMessage(message, args));
            }
        }
    }

    public static void forceInfo(String message) {
        k originalLevel = activeLogger.getLevel();

        if (!isInfoEnabled(false)) {
            deactivate(k.INFO);
        }

        n.c(message);
        deactivate(originalLevel);
    }

    public static void warn(String message) {
        warn(message, (Throwable) null);
    }

    public static void warn(String message, Throwable ex) {
        warn(message, ex, (Object[]) null);
    }

    public static void warn(String message, Object... args) {
        warn(message, null, args);
    }

    private static void warn(String message, Throwable throwable, Object... args) {
        throwable = findThrowable(k.WARNING, throwable, args);
        if (LogFormatter.shouldLog(throwable)) {
            dispatchEvent(k.WARNING, message, throwable, args);
            if (isWarnEnabled()) {
                n.c(throwable, formatMessage(message, args));
            }
        }
    }

    /**
     * Reports a problem worth reporting: logged with its fields at WARNING, the same way as warn.
     */
    public static void report(String message, Object... args) {
        warn(message, null, args);
    }

    public static void error(String message) {
        error(message, (Throwable) null);
    }

    public static void error(Throwable ex) {
        error(null, ex);
    }

    public static void error(String message, Throwable ex) {
        error(message, ex, new Object[0]);
    }

    public static void error(String message, Object... args) {
        error(message, null, args);
    }

    private static void error(String message, Throwable throwable, Object... args) {
        throwable = findThrowable(k.ERROR, throwable, args);
        if (LogFormatter.shouldLog(throwable)) {
            dispatchEvent(k.ERROR, message, throwable, args);
            n.d(throwable, formatMessage(message, args));
        }
    }

    private static String formatMessage(String message, Object... args) {
        StringBuilder b = new StringBuilder();
        appendMessage(b, message, args);
        return b.toString();
    }

    private static void appendMessage(StringBuilder b, String message, Object... args) {
        if (!CommonUtils.isNullOrEmpty(message)) {
            b.append(message);
        }

        b.append('\u0003');

        if (CommonUtils.isEmpty(args)) {
            return;
        }

        for (final Object arg : args) {
            if (arg == null) {
                continue;
            }
            Class cls = arg.getClass();

            if (cls.equals(LogType.class)) {
                appendField(b, "LogType", ((LogType) arg).name());
            } else if (cls.equals(LogSubType.class)) {
                appendField(b, "LogSubType", ((LogSubType) arg).name());
            } else if (cls.equals(UserID.class)) {
                appendField(b, "UserID", ((UserID) arg).getId());
            } else if (cls.equals(NodeID.class)) {
                appendField(b, "NodeID", ((NodeID) arg).getId());
            } else if (cls.equals(FilePath.class)) {
                appendField(b, "FilePath", ((FilePath) arg).getPath());
            } else if (cls.equals(DataBlockID.class)) {
                final String dataBlockIDString = dataBlockIdText((DataBlockID) arg);
                if (!CommonUtils.isNullOrEmpty(dataBlockIDString)) {
                    appendField(b, "DataBlockID", dataBlockIDString);
                }
            } else if (cls.equals(Severity.class)) {
                appendField(b, "Severity", ((Severity) arg).getNumber());
            } else if (cls.equals(Long.class)) {
                appendField(b, "Size", arg);
            } else if (cls.equals(String.class)) {
                appendField(b, "Value", arg);
            } else if (arg instanceof Path) {
                // Path is an interface, so it is matched with instanceof after the exact class checks
                appendField(b, "FilePath", ((Path) arg).toString());
            }

        }
    }

    private static String dataBlockIdText(DataBlockID dataBlockID) {
        try {
            return DataBlockIDHelper.toCompactString(dataBlockID);
        } catch (final Throwable ignored) {
            return "";
        }
    }

    private static void appendField(StringBuilder b, String key, Object value) {
        b.append(key).append('\u0001').append(value);
        b.append('\u0002');
    }

    private static Throwable findThrowable(k level, Throwable throwable, Object... args) {
        if (throwable == null) {
            if (!CommonUtils.isEmpty(args)) {
                for (final Object arg : args) {
                    if (arg instanceof Throwable) {
                        throwable = (Throwable) arg;
                        break;
                    }
                }
            }

            if (throwable == null && level == k.ERROR) {
                throwable = new Exception();
            }
        }
        return throwable;
    }

    static int indexOfThrowable(Object... args) {
        for (int i = 0; i < args.length; i++) {
            final Object arg = args[i];
            if (arg instanceof Throwable) {
                return i;
            }
        }
        return -1;
    }

    private static boolean isEnabledFor(k level, boolean useSink) {
        if (useSink) {
            notifySink(level);
        }
        return activeLogger.isEnabled(level);
    }

    public static boolean isDebugEnabled() {
        return isEnabledFor(k.DEBUG, false);
    }

    public static boolean isInfoEnabledFlushing() {
        return isInfoEnabled(true);
    }

    public static boolean isInfoEnabled() {
        return isInfoEnabled(false);
    }

    private static boolean isInfoEnabled(boolean useSink) {
        return isEnabledFor(k.INFO, useSink);
    }

    private static boolean isWarnEnabled() {
        return isEnabledFor(k.WARNING, false);
    }

    private static void notifySink(k level) {
        forwardEvent(level, null);
    }

    private static void dispatchEvent(k level, String message, Throwable throwable, Object[] args) {
        forwardEvent(level, new LogEvent(level, System.currentTimeMillis(), message, throwable, args));
    }

    private static void forwardEvent(k level, LogEvent logEvent) {
        if (activeLogger != null) {
            activeLogger.log(level, logEvent);
        }
    }

    static String formatEvent(LogEvent logEvent) {
        StringBuilder b = new StringBuilder();
        appendMessage(b, logEvent.message, logEvent.args);
        appendField(b, "Date", logEvent.timestamp);
        return b.toString();
    }

    static void deactivate(k level) {
        backend.a(level);
        backend.d();
    }
}
