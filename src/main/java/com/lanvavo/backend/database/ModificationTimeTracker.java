package com.lanvavo.backend.database;

import com.lanvavo.logging.AppLog;
import com.lanvavo.util.CommonUtils;

class ModificationTimeTracker {


  /**
   * The time is fixed once, on the first call, as the larger of t and the current clock; later
   * calls return that value and ignore t.
   */
  synchronized Long updateRowModificationTime(Long t) {
    if (rowModificationTime < 0) {
      long value = CommonUtils.now();
      if (value < t) {
        AppLog.error("Tried to update to a lower rowModificationTime. Ignoring lower value.");
      }
      rowModificationTime = Math.max(t, value);
    }
    return rowModificationTime;
  }

  private volatile long rowModificationTime = -1;
}
