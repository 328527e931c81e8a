package com.lanvavo.protocol.helpers;

import com.google.common.io.BaseEncoding;
import com.lanvavo.protocol.CommonProtos;

/**
 * Static helpers for {@link CommonProtos.DataBlockID}.
 */
public final class DataBlockIDHelper {

  private DataBlockIDHelper() {
  }

  /**
   * The id bytes as URL-safe base64 without padding.
   */
  public static String toCompactString(CommonProtos.DataBlockID dataBlockId) {
    return BaseEncoding.base64Url().omitPadding().encode(dataBlockId.getId().toByteArray());
  }
}
