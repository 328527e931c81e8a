package com.lanvavo.backend.database;

import com.lanvavo.logging.AppLog;
import com.lanvavo.util.CommonUtils;

class ModificationTimeTracker {


  /**
   * The time is fixed once, on the first call, as the larger of requestedTime and the current clock; later
   * calls return that value and ignore requestedTime.
   */
  synchronized Long updateRowModificationTime(Long requestedTime) {
    if (rowModificationTime < 0) {
      long now = CommonUtils.now();
      if (now < requestedTime) {
        AppLog.error("Tried to update to a lower rowModificationTime. Ignoring lower value.");
      }
      rowModificationTime = Math.max(requestedTime, now);
    }
    return rowModificationTime;
  }

  private volatile long rowModificationTime = -1;
}
