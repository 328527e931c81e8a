package com.lanvavo.backend.database;

import com.lanvavo.protocol.ClientAPIProtos;
import com.lanvavo.protocol.CommonProtos;

/**
 * Turns one entry of a listing into a FilePathInfo, or null when it is not to be listed.
 */
interface PathInfoBuilder {
  /**
   * A null result leaves the entry out of the listing; exceptions go to the caller.
   */
  ClientAPIProtos.FilePathInfo build(CommonProtos.FilePath path, boolean isDirectory) throws Exception;
}
