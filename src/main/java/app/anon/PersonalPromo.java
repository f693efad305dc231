/*
 * Decides when the personal promotion is due and cancels its notification, id -400. Remote tags
 * supply the enable switch and the show interval, and the "personal_promo" preferences hold the
 * last show time.
 */
package app.anon;

import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.service.notification.StatusBarNotification;

import app.core2.BaseApplication;
import app.eula.EulaUtils;
import app.tags.TagManager;
import prefs.sync.PrefsUtil;

public class PersonalPromo {
    /**
     * prefs is not final, while preferences captures the instance at class load, so reassigning
     * prefs leaves preferences on the old store.
     */
    public static SharedPreferences prefs = PrefsUtil.getPrefs("personal_promo");
    /** The same preferences under the name the EULA code uses. */
    public static final SharedPreferences preferences = prefs;

    public static void clearNotification() {
        NotificationManager notificationManager =
                (NotificationManager) BaseApplication.get().getSystemService(Context.NOTIFICATION_SERVICE);

        if (notificationManager == null)
            return;

        // Active notifications can only be listed from API 23, so older versions cancel id -400
        // without checking for it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            final StatusBarNotification[] activeNotifications
                    = notificationManager.getActiveNotifications();
            for (StatusBarNotification n : activeNotifications) {
                if (n.getId() == -400) {
                    notificationManager.cancel(-400);
                }
            }
        } else {
            notificationManager.cancel(-400);
        }
    }

    public static boolean isPromoEnabled() {
        return TagManager.getBooleanOrDefault(
                "personal_promotion_v2", false);
    }

    public static int getDaysToShow() {
        int daysAtStartTag = TagManager.getInt(
                "personal_promotion_days_to_show_first", 8);
        // The first interval (default 8 days) applies until "personal_promotion_showed_once" is
        // set; after that the regular one (default 30) applies.
        if (!prefs.getBoolean("personal_promotion_showed_once", false)) {
            return daysAtStartTag;
        } else {
            return TagManager.getInt("personal_promotion_days_to_show", 30);
        }
    }

    public static boolean shouldShow() {
        // Dividing by 86,400,000 gives UTC day numbers; on any day other than the one the EULA was
        // accepted, a promo already shown today keeps showing for the rest of that day.
        if (EulaUtils.getAgreeTime() / 86400000L
                != System.currentTimeMillis() / 86400000L) {
            long last_time_shown = prefs.getLong("last_time_shown", 0);
            if (last_time_shown / 86400000L
                    == System.currentTimeMillis() / 86400000L) {
                return true;
            }
        }

        return isDue();
    }

    public static boolean isDue() {
        final long last_time_shown = prefs.getLong("last_time_shown", 0);
        final int daysToShow = getDaysToShow();

        // A negative interval disables the promo, and with no recorded show time (0) any
        // non-negative interval is already exceeded; 8 days is 691,200,000 ms, computed in long
        // arithmetic.
        if (daysToShow < 0) {
            return false;
        } else {
            return (System.currentTimeMillis() - last_time_shown)
                    > (daysToShow * 86400000L);
        }
    }
}
