/*
 * Runs each PeriodicTask on one daemon thread, first after its period, then again after the
 * milliseconds its last run returned; a negative delay or a shut-down executor ends that task's
 * chain.
 */
package com.lanvavo.backend.scheduling;

import com.lanvavo.backend.upload.tasks.PeriodicTask;
import com.google.inject.Singleton;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Runs periodic tasks on one background thread, each again after the delay its last run returned.
 */
@Singleton
public class SchedulerService {
  /**
   * Being a daemon thread, it does not keep the JVM from exiting.
   */
  private final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor(runnable -> {
    Thread thread = new Thread(runnable, "scheduler");
    thread.setDaemon(true);
    return thread;
  });

  public void schedule(PeriodicTask task) {
    submit(task, task.getPeriod());
  }

  private void submit(PeriodicTask task, long delay) {
    if (delay >= 0 && !executor.isShutdown()) {
      // A run returning 60000 runs again one minute later.
      executor.schedule(() -> submit(task, task.run()), delay, TimeUnit.MILLISECONDS);
    }
  }

  public void shutdown() {
    executor.shutdownNow();
  }
}
