/*
 * Shared date helpers: one SimpleDateFormat per thread, since SimpleDateFormat is not thread-safe,
 * each in Locale.US so output ignores device language, plus a period pattern and timed suppression
 * flags kept in a preferences file.
 */
package app.share.picker;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.regex.Pattern;

import prefs.sync.PrefsUtil;

public class DateTimeUtils {

    public final static ThreadLocal<SimpleDateFormat> dateFormat = new ThreadLocal<SimpleDateFormat>() {
        @Override
        public SimpleDateFormat initialValue() {
            return new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        }
    };
    public final static ThreadLocal<SimpleDateFormat> dayFormat = new ThreadLocal<SimpleDateFormat>() {
        @Override
        public SimpleDateFormat initialValue() {
            return new SimpleDateFormat("EEE", Locale.US);
        }
    };
    public final static ThreadLocal<SimpleDateFormat> timestampFormat = new ThreadLocal<SimpleDateFormat>() {
        @Override
        public SimpleDateFormat initialValue() {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);
        }
    };
    /**
     * Only the start is anchored and every part is optional, so "P" alone matches; for "P2Y3W10D"
     * groups 1, 3 and 5 hold "2Y", "3W" and "10D".
     */
    public final static Pattern PERIOD_PATTERN = Pattern.compile("^P((\\d)*Y)?((\\d)*W)?((\\d)*D)?");

    public static void setSuppressUntil(String tag, long ms) {
        PrefsUtil.putLong2("com.fenlerel.office.timesettings", tag, System.currentTimeMillis() + ms);
    }

    public static boolean isExpired(String tag) {
        // A tag never stored reads 0 and so counts as expired; after setSuppressUntil(tag, 60000)
        // it stays unexpired for one minute.
        long suppressUntil = PrefsUtil.getPrefs("com.fenlerel.office.timesettings").getLong(tag, 0);
        return suppressUntil < System.currentTimeMillis();
    }
}
