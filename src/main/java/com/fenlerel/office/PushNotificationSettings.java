/*
 * Stores the push-notification on/off switch under the key push_notifications, in a CounterPrefs
 * store named notification_manager that is created on first use. When the switch was never set,
 * isPushEnabled falls back to FeatureFlags.isTermsEnabled().
 */
package com.fenlerel.office;

import com.fenlerel.office.monetization.CounterPrefs;
import com.fenlerel.settings.flags.FeatureFlags;

public final class PushNotificationSettings
{
    private static CounterPrefs notificationManager = null;

    public static void setPushEnabled(boolean enabled)
    {
        getManager().putBoolean("push_notifications", enabled);
    }

    public static boolean isPushEnabled()
    {
        return getManager().getBoolean("push_notifications", FeatureFlags.isTermsEnabled());
    }

    private static CounterPrefs getManager()
    {
        if (notificationManager == null)
            notificationManager = new CounterPrefs("notification_manager");
        return notificationManager;
    }
}
