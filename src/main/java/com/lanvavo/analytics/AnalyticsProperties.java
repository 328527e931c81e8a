package com.lanvavo.analytics;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The properties of an analytics event, in the order they were given.
 */
public class AnalyticsProperties {
  private final Map<String, Object> values = new LinkedHashMap<>();

  /** Alternating keys and values. */
  public AnalyticsProperties(Object... keysAndValues) {
    // An odd trailing key is dropped: ("a", 1, "b") gives {a=1}. Keys pass through String.valueOf,
    // so a null key becomes "null". A repeated key keeps its first position but takes the later
    // value.
    for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
      values.put(String.valueOf(keysAndValues[i]), keysAndValues[i + 1]);
    }
  }

  /**
   * Changes this object and returns it for chaining. No copy is made.
   */
  public AnalyticsProperties with(String key, Object value) {
    values.put(key, value);
    return this;
  }

  @Override
  public String toString() {
    return values.toString();
  }
}
