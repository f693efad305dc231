/*
 * Only declares a static SharedPreferences field, with no initializer here.
 */
package app.subscription.notification;

import android.content.SharedPreferences;

public class SubscriptionPrefs {
    public static SharedPreferences prefs;
}
