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
import org.pmw.tinylog.Configurator;
import org.pmw.tinylog.Level;
import org.pmw.tinylog.Logger;

import java.nio.file.Path;

/**
 * Static logging facade that forwards every event to the active logger and appends structured fields to messages.
 */
public class AppLog {

    private static BaseLogger activeLogger = new NullLogger(Level.INFO);

    private static Configurator backend;

    static synchronized void configure(Configurator backend, final Level logLevel, boolean adaptiveLoggingDisabled) {
        AppLog.backend = backend;
        AppLog.backend.activate(); // Initialise loggers
        if (adaptiveLoggingDisabled) {
            activeLogger = new NullLogger(logLevel);
        } else {
            activeLogger = new ThrottledLogger(logLevel, new AdaptiveLogListener());
        }
    }

    public static void debug(String message) {
        if (isDebugEnabled()) {
            Logger.debug(message);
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
            cause = findThrowable(Level.DEBUG, cause, args);
            Logger.debug(cause, formatMessage(message, args));
        }
    }

    public static void info(String message) {

        dispatchEvent(Level.INFO, message, null, null);
        if (isInfoEnabled(false)) {
            Logger.info(message);
        }
    }

    public static void info(String message, Throwable throwable) {
        info(message, throwable, (Object[]) null);
    }

    public static void info(String message, Object... args) {
        info(message, null, args);
    }

    private static void info(String message, Throwable throwable, Object... args) {
        throwable = findThrowable(Level.INFO, throwable, args);
        if (LogFormatter.shouldLog(throwable)) {
            dispatchEvent(Level.INFO, message, throwable, args);
            if (isInfoEnabled(false)) {
                Logger.info(throwable, formatMessage(message, args));
            }
        }
    }

    public static void forceInfo(String message) {
        Level originalLevel = activeLogger.getLevel();

        if (!isInfoEnabled(false)) {
            setBackendLevel(Level.INFO);
        }

        Logger.info(message);
        setBackendLevel(originalLevel);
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
        throwable = findThrowable(Level.WARNING, throwable, args);
        if (LogFormatter.shouldLog(throwable)) {
            dispatchEvent(Level.WARNING, message, throwable, args);
            if (isWarnEnabled()) {
                Logger.warn(throwable, formatMessage(message, args));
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
        throwable = findThrowable(Level.ERROR, throwable, args);
        if (LogFormatter.shouldLog(throwable)) {
            dispatchEvent(Level.ERROR, message, throwable, args);
            Logger.error(throwable, formatMessage(message, args));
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
                appendField(b, "FilePath", arg.toString());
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

    private static Throwable findThrowable(Level level, Throwable throwable, Object... args) {
        if (throwable == null) {
            if (!CommonUtils.isEmpty(args)) {
                for (final Object arg : args) {
                    if (arg instanceof Throwable) {
                        throwable = (Throwable) arg;
                        break;
                    }
                }
            }

            if (throwable == null && level == Level.ERROR) {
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

    private static boolean isEnabledFor(Level level, boolean useSink) {
        if (useSink) {
            notifySink(level);
        }
        return activeLogger.isEnabled(level);
    }

    public static boolean isDebugEnabled() {
        return isEnabledFor(Level.DEBUG, false);
    }

    public static boolean isInfoEnabledFlushing() {
        return isInfoEnabled(true);
    }

    public static boolean isInfoEnabled() {
        return isInfoEnabled(false);
    }

    private static boolean isInfoEnabled(boolean useSink) {
        return isEnabledFor(Level.INFO, useSink);
    }

    private static boolean isWarnEnabled() {
        return isEnabledFor(Level.WARNING, false);
    }

    private static void notifySink(Level level) {
        forwardEvent(level, null);
    }

    private static void dispatchEvent(Level level, String message, Throwable throwable, Object[] args) {
        forwardEvent(level, new LogEvent(level, System.currentTimeMillis(), message, throwable, args));
    }

    private static void forwardEvent(Level level, LogEvent logEvent) {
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

    static void setBackendLevel(Level level) {
        backend.level(level);
        backend.activate();
    }
}
