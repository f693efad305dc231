/*
 * Holds the preferences store for the custom notification check and reads its passed flag, which
 * is false when unset.
 */
package e.k.x0.notification;

import android.content.SharedPreferences;

import prefs.sync.PrefsUtil;

public class CustomNotificationData {

	public static SharedPreferences prefs =
		PrefsUtil.getPrefs("CustomNotificationDataLayerVariable");

	public static boolean isCheckPassed() {
		return prefs.getBoolean("isCustomNotificationCheckPassed", false);
	}
}
