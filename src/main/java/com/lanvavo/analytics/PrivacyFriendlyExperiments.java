package com.lanvavo.analytics;

import com.lanvavo.logging.AppLog;

/**
 * Analytics events. The analytics service is not part of this backend: events are logged.
 */
public final class PrivacyFriendlyExperiments {

  private PrivacyFriendlyExperiments() {
  }

  public static void trackEvent(String event, AnalyticsProperties properties) {
    // Properties print in insertion order, for example {a=1, b=2}.
    AppLog.info("Analytics event: " + event + " " + properties);
  }
}
