// Stand-in for the level enum of the obfuscated logging library org.f.a, which no registry serves.
package org.f.a;

/**
 * Log levels from the most to the least verbose; OFF drops every entry.
 */
public enum k {
  TRACE, DEBUG, INFO, WARNING, ERROR, OFF
}
