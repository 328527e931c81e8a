package com.lanvavo.util;

import java.time.LocalDate;
import java.time.ZoneId;

/**
 * The calendar day, in the local time zone, that lies the given years and days before today, in
 * epoch milliseconds: from its first to its last millisecond.
 */
public class TimeRanges {

  public static long getStart(int yearsAgo, int daysAgo) {
    return startOf(LocalDate.now().minusYears(yearsAgo).minusDays(daysAgo));
  }

  public static long getEnd(int yearsAgo, int daysAgo) {
    // One millisecond before the next day's start, so a 23- or 25-hour day at a clock change is
    // covered exactly.
    return startOf(LocalDate.now().minusYears(yearsAgo).minusDays(daysAgo).plusDays(1)) - 1;
  }

  private static long startOf(LocalDate day) {
    // atStartOfDay gives the first valid time when midnight does not exist in the zone.
    return day.atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
  }
}
