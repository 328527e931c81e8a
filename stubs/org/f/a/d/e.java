// Stand-in for the writer interface of the obfuscated logging library org.f.a, which no registry serves.
package org.f.a.d;

import org.f.a.l;

import java.util.Set;

/**
 * A writer of log entries.
 */
public interface e {

  /** The entry values this writer reads. */
  Set<b_2> b();

  /** Called with the configuration each time it is activated. */
  void a(org.f.a.b_2 configuration) throws Exception;

  /** Writes one entry. */
  void a(l entry) throws Exception;

  /** Flushes. */
  void d() throws Exception;

  /** Closes. */
  void e() throws Exception;
}
