/*
 * Builds a DownSampleFileIfPossibleEvent from a file path and the given downSample flag in a
 * single call.
 */
package com.lanvavo.protocol.helpers;

import com.lanvavo.protocol.ClientProtos;
import com.lanvavo.protocol.CommonProtos;

public class DownSampleFileIfPossibleEventHelper {

  public static ClientProtos.DownSampleFileIfPossibleEvent create(CommonProtos.FilePath filePath, boolean downSample) {
    return ClientProtos.DownSampleFileIfPossibleEvent.newBuilder().setFilePath(filePath).setDownSample(downSample).build();
  }
}
