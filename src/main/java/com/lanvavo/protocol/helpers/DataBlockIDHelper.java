package com.lanvavo.protocol.helpers;

import com.google.common.io.BaseEncoding;
import com.lanvavo.protocol.CommonProtos;
import com.google.protobuf.ByteString;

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
    // Example: a 16-byte id gives 22 characters, and a 3-byte id gives 4.
    return BaseEncoding.base64Url().omitPadding().encode(dataBlockId.getId().toByteArray());
  }

  /**
   * The id whose bytes are {@code id}.
   */
  public static CommonProtos.DataBlockID fromCompactByteArray(byte[] id) {
    // Copies the array, so later changes to it do not reach the id.
    return CommonProtos.DataBlockID.newBuilder().setId(ByteString.copyFrom(id)).build();
  }

  /**
   * One byte each, so DataBlockIDAndIndexHelper stores them without an index prefix and reads them
   * back as index 0.
   */
  private static final CommonProtos.DataBlockID SMALL_FILES_DATA_BLOCK_ID = CommonProtos.DataBlockID.newBuilder().setId(ByteString.copyFrom(new byte[]{0})).build();
  private static final CommonProtos.DataBlockID LARGE_FILES_DATA_BLOCK_ID = CommonProtos.DataBlockID.newBuilder().setId(ByteString.copyFrom(new byte[]{1})).build();

  /**
   * The one-byte placeholder of a version whose data is kept with the row (small files,
   * directories, deletions) rather than in data blocks.
   */
  public static CommonProtos.DataBlockID getSmallFilesDataBlockID() {
    return SMALL_FILES_DATA_BLOCK_ID;
  }

  /**
   * The one-byte placeholder of a large file's version, whose data blocks are not known yet.
   */
  public static CommonProtos.DataBlockID getLargeFilesDataBlockID() {
    return LARGE_FILES_DATA_BLOCK_ID;
  }

  /**
   * True for a missing or empty id and for the two placeholders: no real data block.
   */
  public static boolean isEmptyDataBlock(CommonProtos.DataBlockID dataBlockId) {
    // Compares by value, not identity, so ids read back from the database also match the
    // placeholders.
    return dataBlockId == null || dataBlockId.getId().isEmpty() || dataBlockId.equals(SMALL_FILES_DATA_BLOCK_ID) || dataBlockId.equals(LARGE_FILES_DATA_BLOCK_ID);
  }

  public static boolean isNonEmptyDataBlock(CommonProtos.DataBlockID dataBlockId) {
    return !isEmptyDataBlock(dataBlockId);
  }
}
