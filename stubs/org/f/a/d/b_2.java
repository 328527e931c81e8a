// Stand-in for the entry-value enum of the obfuscated logging library org.f.a, which no registry serves.
package org.f.a.d;

/**
 * The values of a log entry a writer can ask for. The stand-in fills all of them.
 */
public enum b_2 {
  DATE, THREAD, LEVEL, MESSAGE, EXCEPTION
}
