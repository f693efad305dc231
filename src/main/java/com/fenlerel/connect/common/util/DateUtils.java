/*
 * Date helpers for shifting a date by days, hours or milliseconds, cutting a date to its day,
 * formatting, and sorting an elapsed time into coarse labels. Calendar and the formatters use the
 * JVM's default time zone, while the hour and millisecond shifts are plain epoch arithmetic.
 */
package com.fenlerel.connect.common.util;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtils {
    final public static long MS_IN_ONE_HOUR = 60 * 60 * 1000;

    final public static DateFormat FORMAT = new SimpleDateFormat("yyyy-MM-dd");
    final public static DateFormat FORMAT_EXTENDED = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    /**
     * Moves by calendar days and keeps the local time of day across daylight-saving changes,
     * unlike addHours, which adds exact multiples of 3,600,000 ms.
     */
    public static  Date addDays(Date date, int numDays) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        c.add(Calendar.DATE, numDays);
        return c.getTime();
    }

    public static Date addHours(Date date, long hours) {
        return new Date(date.getTime() + hours * MS_IN_ONE_HOUR);
    }

    public static Date addMilliseconds(Date date, long ms) {
        return new Date(date.getTime() + ms);
    }


    public static String getFullFormatedDate(Date expirationDate) {
        return expirationDate == null ? null : FORMAT_EXTENDED.format(expirationDate);
    }

    /**
     * Milliseconds from now until the date, as a string. The value is negative once the date has
     * passed and null for a null date.
     */
    public static String getLeftMilliseconds(Date expirationDate) {
        return expirationDate == null ? null : String.valueOf(expirationDate.getTime() - new Date().getTime());
    }

    public static String getNowFormatted() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
    }

    public static Date getStartOfDay(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }

    /**
     * Sorts now − pastTime by whole days, weeks and 30-day months. For example, 10 days gives
     * weeks 1, so "1 week - 2 weeks"; 25 days gives weeks 3, so "2 weeks - 1 month"; 40 days gives
     * months 1, so "1 month - 3 months". A pastTime of 0 or less returns "". A pastTime later than
     * now gives a negative span, which returns "< 1 day".
     */
    public static String getTimeSinceString(long now, long pastTime) {
        if (pastTime > 0) {
            long dateStinceInMillis = now - pastTime;

            long oneDayInMillis = 24 * 60 * 60 * 1000;
            long oneWeekInMillis = 7 * oneDayInMillis;
            long oneMonthInMillis = 30 * oneDayInMillis;

            long days = dateStinceInMillis / oneDayInMillis;
            long weeks = dateStinceInMillis / oneWeekInMillis;
            long months = dateStinceInMillis / oneMonthInMillis;

            if (dateStinceInMillis < oneDayInMillis)
                return "< 1 day";

            if (days <= 7)
                return "1 day - 1 week";

            if (weeks >= 1 && weeks <= 2)
                return "1 week - 2 weeks";

            if (weeks >= 3 && weeks < 5)
                return "2 weeks - 1 month";

            if (months >= 1 && months <= 3)
                return "1 month - 3 months";

            return "> 3 months";
        }

        return "";
    }

    /**
     * Formats the date as yyyy-MM-dd and parses it back, which gives local midnight of the same
     * day.
     */
    public static Date trimHours(Date date) {
        final DateFormat format = FORMAT;
        final String s = format.format(date);

        try {
            return format.parse(s);
        } catch (ParseException e) {
            throw new RuntimeException(e);
        }
    }

}
