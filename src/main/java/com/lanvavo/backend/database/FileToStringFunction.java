package com.lanvavo.backend.database;

import com.google.common.base.Function;

import java.nio.file.Path;

/**
 * The file name of a path in the data directory, for failure logs.
 */
class FileToStringFunction implements Function<Path, String> {
  FileToStringFunction(H2DatabaseBase db) {
  }

  @Override
  public String apply(Path path) {
    Path name = path.getFileName();
    // A root path has no file name, so the whole path is logged instead.
    return String.valueOf(name == null ? path : name);
  }
}
