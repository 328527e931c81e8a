package com.lanvavo.logging;

import com.lanvavo.protocol.CommonProtos.FilePath;
import com.lanvavo.protocol.ServerAndClientProtos.FileDataBlock;
import com.lanvavo.protocol.ServerAndClientProtos.FileDataBlockList;

import java.io.StringWriter;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Helpers that turn values into log fields, and renders AppLog's encoded messages as text.
 */
public final class LogFormatter {

    private LogFormatter() {
    }

    /**
     * An interruption is how a task is told to stop (ThrottledLogger ignores it too), so it is not
     * worth logging; every other throwable, and none, is.
     */
    public static boolean shouldLog(Throwable throwable) {
        return !(throwable instanceof InterruptedException);
    }

    /**
     * The args to keep on an event: without nulls and without the event's own throwable, or null
     * when nothing is left.
     */
    public static Object[] normalizeArgs(Throwable throwable, Object[] args) {
        if (args == null) {
            return null;
        }
        List<Object> kept = new ArrayList<>(args.length);
        for (Object arg : args) {
            if (arg != null && arg != throwable) {
                kept.add(arg);
            }
        }
        return kept.isEmpty() ? null : kept.toArray();
    }

    /**
     * Writes AppLog's encoding (text, {@code \u0003}, then {@code key\u0001value\u0002} fields) as the
     * text followed by {@code key=value} for each field.
     */
    public static void writeMessage(String message, StringWriter out) {
        if (message == null) {
            return;
        }
        int end = message.indexOf('\u0003');
        if (end < 0) {
            out.write(message);
            return;
        }
        out.write(message, 0, end);
        for (String field : message.substring(end + 1).split("\u0002")) {
            if (!field.isEmpty()) {
                out.write(' ');
                out.write(field.replace('\u0001', '='));
            }
        }
    }

    public static String format(Path path) {
        return keyValues("path", path);
    }

    /**
     * The text followed by the values, e.g. {@code "usage [true, a,b]"}.
     */
    public static String format(String text, Object... values) {
        return text + " " + Arrays.toString(values);
    }

    /**
     * The path, block count and modification time of a file version.
     */
    public static String format(FileDataBlockList list) {
        if (list.getFileDataBlocksCount() == 0) {
            return "no blocks";
        }
        FileDataBlock first = list.getFileDataBlocks(0);
        return keyValues("path", first.getId().getFilePath()) + " blocks=" + list.getFileDataBlocksCount()
                + " modified=" + first.getFileModificationTime();
    }

    public static String keyValues(String key, Object value) {
        return key + "=" + (value instanceof FilePath ? ((FilePath) value).getPath() : value);
    }

    public static FilePath forPath(String path) {
        return FilePath.newBuilder().setPath(path).build();
    }

    /**
     * The size rounded up to whole KiB.
     */
    public static Long roundSize(int size) {
        return (size + 1023L) / 1024 * 1024;
    }

    /**
     * A file version with the range and version of each block, to tell holes and early ends.
     */
    public static String context(FileDataBlockList list) {
        StringBuilder b = new StringBuilder(format(list));
        for (FileDataBlock block : list.getFileDataBlocksList()) {
            b.append(' ').append(block.getFileStartPosition()).append('+').append(block.getFileDataLength())
                    .append('@').append(block.getDataBlockVersionTimestamp());
        }
        return b.toString();
    }

    public static String context(FilePath path) {
        return keyValues("path", path);
    }
}
