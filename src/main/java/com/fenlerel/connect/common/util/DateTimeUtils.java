/*
 * Describes time ranges as pairs of epoch milliseconds. Period holds a start and an end, and
 * CommonPeriod turns each named range into a Period measured against the current clock. Each
 * constant's label is display text only and takes no part in the computation.
 */
package com.fenlerel.connect.common.util;

import java.util.Calendar;
import java.util.Date;

public class DateTimeUtils {

    /**
     * A mutable holder with no check that start comes before end. The no-argument constructor
     * leaves both at 0, the epoch.
     */
    public static class Period {
        private long start;
        private long end;

        public Period() {
        }

        public long getEnd() {
            return end;
        }

        public Date getEndAsDate() {
            return new Date(getEnd());
        }

        public long getStart() {
            return start;
        }

        public Date getStartAsDate() {
            return new Date(getStart());
        }

        public void setEnd(long end) {
            this.end = end;
        }

        public void setStart(long start) {
            this.start = start;
        }

        public Period(long start, long end) {
            this.start = start;
            this.end = end;
        }
    }

    public enum CommonPeriod {
        currentMonth("Current month"), prevMonth("Previous month"), last30Days("Last 30 days"), upUntilNow("Up until now");

        private String label;

        CommonPeriod(String label) {
            this.label = label;
        }

        /**
         * Computed from the current clock on each call, in the default time zone. The month cases
         * start at midnight on the first day of the month.
         */
        public Period getAsPeriod() {
            Calendar cal = Calendar.getInstance();

            Period p = null;

            switch (this) {
                // For example, called on 15 March at 10:00, this gives a start of 1 March 00:00
                // and an end at the moment of the call.
                case currentMonth: {
                    cal.set(Calendar.DAY_OF_MONTH, 1);
                    cal.set(Calendar.HOUR_OF_DAY, 0);
                    cal.set(Calendar.MINUTE, 0);
                    cal.set(Calendar.SECOND, 0);
                    cal.set(Calendar.MILLISECOND, 0);
                    // The end comes from a second clock read, not from cal, so it can fall a few
                    // milliseconds after the instant cal started from.
                    p = new Period(cal.getTime().getTime(), System.currentTimeMillis());
                    break;
                }
                case prevMonth: {
                    // Example, called on 15 March at 10:00. The end is the last millisecond of the
                    // last day of February. The start then steps to 1 March and back one month to
                    // 1 February at 00:00.
                    cal.set(Calendar.DAY_OF_MONTH, 1);
                    cal.set(Calendar.HOUR_OF_DAY, 0);
                    cal.set(Calendar.MINUTE, 0);
                    cal.set(Calendar.SECOND, 0);
                    cal.set(Calendar.MILLISECOND, 0);
                    // Reading the end one millisecond before this month's start keeps it inside
                    // the previous month, so this range and currentMonth never share an instant.
                    cal.add(Calendar.MILLISECOND, -1);
                    long end = cal.getTime().getTime();
                    // Midnight on the 1st is restored before stepping back a month, and every
                    // month has a 1st, so the step cannot land on a day the earlier month lacks.
                    cal.add(Calendar.MILLISECOND, 1);
                    cal.add(Calendar.MONTH, -1);
                    long start = cal.getTime().getTime();
                    p = new Period(start, end);
                    break;
                }
                case last30Days: {
                    // This goes back 30 calendar days and keeps the time of day, so a
                    // daylight-saving change inside the window makes it an hour longer or shorter
                    // than 30 × 24 h.
                    cal.add(Calendar.DAY_OF_MONTH, -30);
                    p = new Period(cal.getTime().getTime(), System.currentTimeMillis());
                    break;
                }
                case upUntilNow: {
                    p = new Period(0, System.currentTimeMillis());
                    break;
                }
            }

            return p;
        }

        public String getLabel() {
            return label;
        }
    }
}
