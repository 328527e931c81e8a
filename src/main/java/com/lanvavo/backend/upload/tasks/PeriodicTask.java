package com.lanvavo.backend.upload.tasks;

import com.lanvavo.backend.scheduling.SchedulerService;
import com.lanvavo.logging.AppLog;

/**
 * A task that SchedulerService runs every getPeriod() milliseconds once started, and again after
 * getRetryDelay() when a run fails. It keeps the stop, idle and throttle state its runs read.
 */
public abstract class PeriodicTask {
  private final SchedulerService schedulerService;
  private final long period;
  /**
   * Volatile because stop() and run() may be called on different threads.
   */
  private volatile boolean stopped;
  private volatile boolean throttled;
  /**
   * Starts at construction, so the first refreshIdleState() measures idle time from creation.
   */
  private long lastActiveMillis = System.currentTimeMillis();
  private long idleTime;

  protected PeriodicTask(SchedulerService schedulerService, long period) {
    this.schedulerService = schedulerService;
    this.period = period;
  }

  public abstract boolean isActive();

  public abstract void execute() throws Exception;

  protected long getRetryDelay() {
    return period;
  }

  public long getPeriod() {
    return period;
  }

  public void start() {
    // Cleared before scheduling, so a restarted task does not end at its first run.
    stopped = false;
    schedulerService.schedule(this);
  }

  public void stop() {
    // Takes effect at the next run(), which returns -1; a run in progress finishes.
    stopped = true;
  }

  public boolean isStopped() {
    return stopped;
  }

  /**
   * Throttling is set by whoever watches the machine's resources; a throttled task defers work
   * that is not forced.
   */
  public void setThrottled(boolean throttled) {
    this.throttled = throttled;
  }

  public boolean isThrottled() {
    return throttled;
  }

  /**
   * Records that the task is active now; getIdleTime() then answers how long it was idle before.
   */
  public synchronized void refreshIdleState() {
    long now = System.currentTimeMillis();
    idleTime = now - lastActiveMillis;
    lastActiveMillis = now;
  }

  public synchronized long getIdleTime() {
    return idleTime;
  }

  /**
   * Runs the task once, unless it is stopped or inactive, and returns the delay before the next
   * run, or -1 when stopped.
   */
  public long run() {
    if (stopped) {
      return -1;
    }
    if (!isActive()) {
      // An inactive task skips execute() but keeps its normal period.
      return getPeriod();
    }
    try {
      execute();
      return getPeriod();
    } catch (Exception e) {
      AppLog.warn("Periodic task failed, retrying later", e);
      // A failure waits getRetryDelay(), the period unless a subclass overrides it.
      return getRetryDelay();
    }
  }
}
