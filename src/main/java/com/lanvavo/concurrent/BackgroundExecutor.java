package com.lanvavo.concurrent;

import com.google.common.util.concurrent.ThreadFactoryBuilder;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The process-wide executor for short background tasks, on daemon threads so it never holds the
 * process open.
 */
public final class BackgroundExecutor implements Executor {
  /**
   * Created eagerly when the class is loaded.
   */
  private static final BackgroundExecutor INSTANCE = new BackgroundExecutor();

  /**
   * A cached pool has no thread limit; threads idle for sixty seconds end.
   */
  private final ExecutorService pool = Executors.newCachedThreadPool(new ThreadFactoryBuilder().setDaemon(true).setNameFormat("background-%d").build());

  private BackgroundExecutor() {
  }

  public static BackgroundExecutor getInstance() {
    return INSTANCE;
  }

  @Override
  public void execute(Runnable task) {
    pool.execute(task);
  }
}
