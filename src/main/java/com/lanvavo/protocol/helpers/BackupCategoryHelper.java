package com.lanvavo.protocol.helpers;

import com.lanvavo.protocol.ClientAPIProtos;

/**
 * File extensions of the backup categories.
 */
public class BackupCategoryHelper {

  private static final String[] NONE = new String[0];
  private static final String[] PHOTOS = {".jpg", ".jpeg", ".png", ".gif", ".bmp", ".tif", ".tiff", ".heic", ".webp", ".raw", ".cr2", ".nef", ".dng"};
  private static final String[] VIDEOS = {".mp4", ".mov", ".avi", ".mkv", ".wmv", ".m4v", ".mpg", ".mpeg", ".3gp", ".webm"};
  private static final String[] MUSIC = {".mp3", ".m4a", ".aac", ".wav", ".flac", ".ogg", ".wma", ".aiff"};
  private static final String[] DOCUMENTS = {".pdf", ".doc", ".docx", ".xls", ".xlsx", ".ppt", ".pptx", ".odt", ".ods", ".odp", ".txt", ".rtf", ".csv", ".pages", ".numbers", ".key"};

  /**
   * The lower-case suffixes of the category, each with its dot; none for NoCategory. A copy, since
   * callers may change the array.
   */
  public static String[] getFileExtensionsOfCategory(ClientAPIProtos.BackupCategory category) {
    // Switching on a null category throws NullPointerException.
    switch (category) {
      case Photos:
        return PHOTOS.clone();
      case Videos:
        return VIDEOS.clone();
      case Music:
        return MUSIC.clone();
      case Documents:
        return DOCUMENTS.clone();
      // Covers NoCategory and any value added later. The shared empty array needs no copy, since
      // it has no elements to change.
      default:
        return NONE;
    }
  }
}
