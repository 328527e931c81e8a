package com.lanvavo.platform;

import java.nio.file.Path;

/**
 * Where the program keeps its data. The program start sets the data directory.
 */
public final class Jars {
  private static volatile Path dataDirectory;

  private Jars() {
  }

  /**
   * Volatile so a directory set by the start thread is seen by the threads that read it later.
   */
  public static void setDataDirectory(Path directory) {
    dataDirectory = directory;
  }

  public static Path getDataDirectory() {
    // Read once into a local, so the null check and the return see the same value even if another
    // thread sets it in between.
    Path directory = dataDirectory;
    if (directory == null) {
      throw new IllegalStateException("The data directory is not set");
    }
    return directory;
  }
}
