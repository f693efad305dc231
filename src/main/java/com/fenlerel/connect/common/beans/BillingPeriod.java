/*
 * Lists billing period lengths and holds the date arithmetic that places a time span against them.
 * ms() gives each period's length, which findLargest, valueOf and getDelta use to match or divide
 * durations. getLeftPercentage chains the other static helpers: it sizes one percent of a from/to
 * span, finds the latest daily track time and expresses the gap to the end as a rounded
 * percentage.
 */
package com.fenlerel.connect.common.beans;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Billing periods
 *
 */

public enum BillingPeriod {
  montly,
  yearly,
  oneoff;

  /**
   * Returns the latest moment, at or before now, that has date's hour, minute and second. For a
   * date at 14:30:00 with now at 10:00, the result is yesterday at 14:30:00; with now at 16:00, it
   * is today at 14:30:00. Milliseconds are taken from the current time.
   */
  public static Date computeLastTrack(Date date) {
    Calendar when = Calendar.getInstance();
    when.setTime(date);

    int h = when.get(Calendar.HOUR_OF_DAY);
    int m = when.get(Calendar.MINUTE);
    int s = when.get(Calendar.SECOND);

    when.setTime(new Date());
    when.set(when.get(Calendar.YEAR), when.get(Calendar.MONTH), when.get(Calendar.DAY_OF_MONTH), h, m, s);

    Calendar now = Calendar.getInstance();
    now.setTime(new Date());

    if (now.before(when)) {
      when.add(Calendar.DAY_OF_MONTH, -1);
    }

    return when.getTime();
  }

  /**
   * One hundredth of the span length, e.g. a 30-day span gives 25,920,000 ms.
   */
  public static float computeOnePercentInMs(Date from, Date to) {
    long max = getMsInBetween(from, to);
    return max / 100.f;
  }

  /**
   * Returns the first period, in declaration order, whose length divides the value evenly: 60 days
   * gives montly, and 365 days gives yearly because 365 % 30 != 0. The length of oneoff is -1,
   * which divides any value, so other lengths end there; null gives oneoff.
   */
  public static BillingPeriod findLargest(Long in) {
    if (in == null) {
      return BillingPeriod.oneoff;
    }

    for (BillingPeriod p : BillingPeriod.values()) {
      if ((in % p.ms()) == 0) {
        return p;
      }
    }

    return BillingPeriod.montly;
  }

  /**
   * Measures the gap from to's latest track time up to to, as a share of the from/to span: with a
   * 30-day span and 15 days between, the result is 50.0. A zero-length span with a non-zero gap
   * divides to infinity, which normalizePercentage caps at 100.
   */
  public static float getLeftPercentage(Date from, Date to) {
    float onePercentInMs = computeOnePercentInMs(from, to);
    Date lastTrack = computeLastTrack(to);
    long inBetween = getMsInBetween(lastTrack, to);
    float compute = inBetween / onePercentInMs;

    float normalizePercentage = normalizePercentage(compute);
    return normalizePercentage;
  }

  /**
   * Takes the absolute difference, so the order of the arguments does not matter.
   */
  public static long getMsInBetween(Date from, Date to) {
    long max = to.getTime() - from.getTime();
    return Math.abs(max);
  }

  /**
   * Caps values above 100 at 100 and rounds to one decimal using DecimalFormat's default half-even
   * mode, e.g. 33.36 becomes 33.4; values below zero are not raised.
   */
  public static float normalizePercentage(float in) {
    if (in > 100) {
      return 100;
    }

    // Fixed decimal separator so that the formatted text can be parsed back
    return Float.valueOf(new DecimalFormat("0.0", DecimalFormatSymbols.getInstance(Locale.US)).format(in));
  }

  /**
   * Returns the period whose length equals ms exactly, and null for any other value; ms must not
   * be null, because it is unboxed.
   */
  public static BillingPeriod valueOf(Long ms) {
    BillingPeriod cmp = null;
    long dt = 0;

    for (BillingPeriod p : BillingPeriod.values()) {
      long curr = Math.abs(ms - p.ms());
      if (curr == 0) {
        return p;
      }

      if (cmp == null) {
        cmp = p;
        dt = curr;
      } else {
        if (curr < dt) {
          cmp = p;
          dt = curr;
        }
      }
    }

    return null;
  }

  /**
   * Counts whole periods in ms with truncating division, e.g. 45 days on montly gives 1 and 90
   * days gives 3; null counts as one period.
   */
  public Integer getDelta(Long ms) {
    if (ms == null) {
      return 1;
    }

    return (int) (ms / ms());
  }

  /**
   * montly is 30 days (2,592,000,000 ms) and yearly is 365 days (31,536,000,000 ms); oneoff has no
   * length and is marked by -1.
   */
  public long ms() {
    switch (this) {
      case montly:
        return TimeUnit.DAYS.toMillis(30);
      case yearly:
        return TimeUnit.DAYS.toMillis(365);
      case oneoff:
        return -1;
    }

    return -1;
  }
}
