/*
 * Keeps the type of the last subscription notification in the subscription_notification_feature
 * prefs and lets callers cancel notification -800 when it matches. The prefs are opened once, in
 * the static initializer, before any method runs.
 */
package app.subscription.notification;

import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import app.core2.BaseApplication;
import prefs.sync.PrefsUtil;

public class SubscriptionNotifications {
    public static String involuntaryType = "involuntary";
    public static String voluntaryType = "voluntary";
    public static SharedPreferences prefs;

    static {
        prefs = PrefsUtil.getPrefs("subscription_notification_feature");
    }

    /**
     * Does nothing when no last_notification is stored or when it differs from notificationType.
     * On a match it first removes the four stored keys if clearPrefs is set, then cancels
     * notification -800 even when clearPrefs is false. notificationType must be non-null, since
     * equals is called on it.
     */
    public static void dismissNotificationIfMatches(String notificationType, boolean clearPrefs) {
        String lastNotification = prefs.getString("last_notification", null);
        if (!TextUtils.isEmpty(lastNotification)) {
            if (notificationType.equals(lastNotification)) {
                if (clearPrefs) {
                    PrefsUtil.removePrefs(prefs, "last_notification", "last_iap", "last_cancellation", "last_expires");
                }

                ((NotificationManager) BaseApplication.get().getSystemService(Context.NOTIFICATION_SERVICE)).cancel(-800);
            }
        }
    }

    public static String getLastNotification() {
        return prefs.getString("last_notification", null);
    }
}
