package com.lanvavo.io;

import com.lanvavo.logging.AppLog;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * File operations that log a failure instead of throwing it.
 */
public final class FileReadabilityChecker {

  private FileReadabilityChecker() {
  }

  /** Deletes the file if it exists; false when it could not be deleted. */
  public static boolean delete(Path file) {
    try {
      // A file that is already missing counts as deleted and gives true.
      Files.deleteIfExists(file);
      return true;
    } catch (IOException e) {
      AppLog.warn("Unable to delete file", e, file);
      return false;
    }
  }

  /** Deletes the directory and everything in it. */
  public static void deleteAll(Path directory) {
    // A missing directory is not an error.
    if (!Files.exists(directory)) {
      return;
    }
    List<Path> paths;
    try (Stream<Path> walk = Files.walk(directory)) {
      // Reverse order puts children before their directory, so each directory is empty when its
      // turn comes; e.g. a/b/c, a/b, a.
      paths = walk.sorted(Comparator.reverseOrder()).collect(Collectors.toList());
    } catch (IOException e) {
      AppLog.warn("Unable to list directory", e, directory);
      return;
    }
    for (Path path : paths) {
      // A failed delete is logged and the rest go on; a directory keeping a child then fails too.
      delete(path);
    }
  }

  /** Creates the directory and its parents if missing. */
  public static void ensureDirectory(Path directory) {
    try {
      Files.createDirectories(directory);
    } catch (IOException e) {
      AppLog.error("Unable to create directory", e, directory);
    }
  }

  /** The separator of stored and displayed paths. */
  public static final String FILE_SEPARATOR = "/";

  /** The file's size in bytes, 0 when it cannot be read. */
  public static long sizeOf(Path file) {
    try {
      return Files.size(file);
    } catch (IOException e) {
      // 0 is also an empty file's size, so it does not tell missing from empty.
      return 0;
    }
  }

  /** Writes the number as the file's text. */
  public static void writeLong(Path file, long value) {
    try {
      Files.write(file, Long.toString(value).getBytes(StandardCharsets.UTF_8));
    } catch (IOException e) {
      AppLog.warn("Unable to write file", e, file);
    }
  }

  /** The number in the file's text; null when the file is missing or holds no number. */
  public static Long readLong(Path file) {
    try {
      // trim() allows a trailing newline or spaces around the number.
      return Long.valueOf(new String(Files.readAllBytes(file), StandardCharsets.UTF_8).trim());
    } catch (IOException | NumberFormatException e) {
      return null;
    }
  }

  /** The path with repeated separators made one and without a trailing separator, "/" kept. */
  public static String normalizePath(String path) {
    // "a//b///" becomes "a/b/" and then "a/b"; "//" becomes "/" and stays.
    String normalized = path.replaceAll("/{2,}", FILE_SEPARATOR);
    if (normalized.length() > 1 && normalized.endsWith(FILE_SEPARATOR)) {
      normalized = normalized.substring(0, normalized.length() - 1);
    }
    return normalized;
  }

  /** The entries of the directory; none when it cannot be read. */
  public static List<Path> listFiles(Path directory) {
    try (Stream<Path> list = Files.list(directory)) {
      return list.collect(Collectors.toList());
    } catch (IOException e) {
      // An unreadable directory looks the same as an empty one.
      return new ArrayList<>();
    }
  }

  public static boolean exists(Path file) {
    // Follows symbolic links, so a link to a missing target counts as missing.
    return Files.exists(file);
  }

  /** The file's attributes; null when they cannot be read. */
  public static BasicFileAttributes readAttributes(Path file) {
    try {
      return Files.readAttributes(file, BasicFileAttributes.class);
    } catch (IOException e) {
      return null;
    }
  }

  public static boolean isReadable(Path file) {
    return Files.isReadable(file);
  }
}
