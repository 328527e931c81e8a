// Stand-in for the configurator of the obfuscated logging library org.f.a, which no registry serves.
package org.f.a;

import org.f.a.d.e;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Collects a level and writers; {@link #d()} makes them the configuration that {@link n} uses.
 */
public final class g {

  private k level = k.INFO;

  private final List<e> writers = new ArrayList<>();

  /** Sets the level below which entries are dropped. */
  public synchronized g a(k level) {
    this.level = level;
    return this;
  }

  /** Adds a writer. */
  public synchronized g b(e writer) {
    writers.add(writer);
    return this;
  }

  /** Activates the level and writers set so far, handing the configuration to each writer. */
  public synchronized void d() {
    b_2 configuration = new b_2(level, Collections.unmodifiableList(new ArrayList<>(writers)));
    for (e writer : configuration.writers) {
      try {
        writer.a(configuration);
      } catch (Exception ex) {
        j.b("Failed to initialise writer " + writer.getClass().getName(), ex);
      }
    }
    n.activate(configuration);
  }
}
