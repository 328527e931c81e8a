// Stand-in for the configuration of the obfuscated logging library org.f.a, which no registry serves.
package org.f.a;

import org.f.a.d.e;

import java.util.List;

/**
 * An activated configuration: the level and the writers. Writers receive it when it is activated.
 */
public final class b_2 {

  final k level;
  final List<e> writers;

  b_2(k level, List<e> writers) {
    this.level = level;
    this.writers = writers;
  }
}
