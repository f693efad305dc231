/*
 * Reports whether push notifications are on, loading the notification_manager preferences on first
 * use and treating an unset key as on.
 */
package app.about;

import android.content.SharedPreferences;

import prefs.sync.PrefsUtil;

public class NotificationPrefs {
    public static SharedPreferences prefs;

    public static boolean isPushEnabled() {
        if (prefs == null)
            prefs = PrefsUtil.getPrefs("notification_manager");
        return prefs.getBoolean("push_notifications", true);
    }
}
