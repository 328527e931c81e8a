package com.lanvavo.protocol.helpers;

import com.lanvavo.io.FileReadabilityChecker;
import com.lanvavo.protocol.CommonProtos;

import java.sql.ResultSet;
import java.sql.SQLException;

public class FilePathHelper {

  /**
   * The path is wrapped as given, without normalizing or checking it.
   */
  public static CommonProtos.FilePath create(String path) {
    return CommonProtos.FilePath.newBuilder().setPath(path).build();
  }

  /**
   * For a path already made absolute, e.g. by {@link #resolve}: it is taken as it is.
   */
  public static CommonProtos.FilePath createAlreadyAbsolute(String absolutePath) {
    return create(absolutePath);
  }

  public static boolean endsWithFileSeparator(String path) {
    return path.endsWith(FileReadabilityChecker.FILE_SEPARATOR);
  }

  /**
   * The child name joined to the parent with one separator.
   */
  public static String resolve(String parent, String child) {
    // With "/" as separator, resolve("/a", "b") and resolve("/a/", "b") both give "/a/b". The
    // child is appended as it is.
    return endsWithFileSeparator(parent) ? parent + child : parent + FileReadabilityChecker.FILE_SEPARATOR + child;
  }

  /**
   * The default instance for SQL NULL or an empty column (a local path that was not saved).
   */
  public static CommonProtos.FilePath fromResultSet(ResultSet resultSet, int column) throws SQLException {
    String path = resultSet.getString(column);
    // Empty is treated like NULL, so an empty string never becomes a set path.
    if (path == null || path.isEmpty()) {
      return CommonProtos.FilePath.getDefaultInstance();
    }
    return create(path);
  }
}
