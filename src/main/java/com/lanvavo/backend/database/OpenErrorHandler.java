package com.lanvavo.backend.database;

import com.lanvavo.logging.AppLog;
import com.lanvavo.retry.ErrorHandler;
import org.h2.api.ErrorCode;

import java.sql.SQLException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Decides how a failed statement of the retryer goes on. An H2 error code of sqlErrorCodes comes
 * from the statement or its data (a duplicate key, a closed object, a syntax error): another
 * attempt fails the same way, so it goes back to the caller at once, as does every failure after
 * CloseExternalResourcesEvent. A damaged file is not retried either: unless a recovery already
 * ran, the database is reopened empty and refilled from the server, as handleOpenError does when
 * recovery fails. Anything else (a lock timeout, a busy or unreadable file) is tried again.
 */
class OpenErrorHandler implements ErrorHandler {
  /**
   * The codes are held as strings, so the int code is converted before the lookup.
   */
  private static final Set<String> statementErrorCodes = new HashSet<>(Arrays.asList(H2DatabaseBase.sqlErrorCodes));

  private final H2DatabaseBase db;

  OpenErrorHandler(H2DatabaseBase db) {
    this.db = db;
  }

  @Override
  public boolean shouldRetry(Exception e, int attempt) {
    // Checked first, so after the external resources close, no error is retried, not even a
    // corruption.
    if (db.isExternalResourcesClosed()) {
      return false;
    }
    int code = e instanceof SQLException ? ((SQLException) e).getErrorCode() : -1;
    if (statementErrorCodes.contains(String.valueOf(code))) {
      return false;
    }
    if (code == ErrorCode.FILE_CORRUPTED_1) {
      // This static flag is shared by all databases, so only one reopen starts until the flag is
      // cleared.
      if (!H2DatabaseBase.recovering) {
        H2DatabaseBase.recovering = true;
        AppLog.error("The db file is damaged. Re-initializing", e);
        db.reopen(true);
      }
      // A corruption is never retried, whether or not this call started the reopen.
      return false;
    }
    return true;
  }
}
