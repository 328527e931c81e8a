package com.lanvavo.lifecycle;

public final class ShutdownHooks {
  private ShutdownHooks() {
  }

  /**
   * Runs the hook when the JVM shuts down.
   */
  public static void register(Runnable hook) {
    // Each hook runs on its own thread; the JVM starts all hooks together, in no fixed order.
    Runtime.getRuntime().addShutdownHook(new Thread(hook, "shutdown-hook"));
  }
}
