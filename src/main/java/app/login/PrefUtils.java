/*
 * Preference helpers for the login code. getStoredValue and storeValue read and write JSON entries
 * in the login service's subscription store, cast to SharedPrefsStore. The getter falls back to
 * the default and the setter does nothing when there is no subscription. Other methods read remote
 * tags for the login mode, record a per-account sync time, forward login outcomes to the
 * subscription, and compare stored sent markers in the data_sent preferences.
 */
package app.login;

import android.content.SharedPreferences;
import android.text.TextUtils;

import app.core2.BaseApplication;
import prefs.sync.PrefsUtil;
import app.tags.TagManager;

public class PrefUtils {

    public static String getStoredValue(String key, String defaultValue) {
        SettingsStore subscription = BaseApplication.getLoginService().getSubscription();
        if (subscription == null)
            return defaultValue;

        // The cast assumes the SharedPrefsStore implementation. A missing key gives the default,
        // but an entry saved without a value gives null rather than the default.
        SettingsStore.SharedPrefsStore.Entry entry = ((SettingsStore.SharedPrefsStore) subscription).getEntry(key);
        return entry == null ? defaultValue : entry.value;
    }

    public static void storeValue(String key, String value) {
        SettingsStore subscription = BaseApplication.getLoginService().getSubscription();
        if (subscription == null)
            return;

        ((SettingsStore.SharedPrefsStore.EditorImpl) subscription.edit()).putEntry(key, value, System.currentTimeMillis()).commit();
    }

    public static final int version = 0;

    public static boolean isLoginMandatory() {
        return TagManager.getBooleanOrDefault("loginMandatory", false);
    }

    /** The login dialog's mandatory flag by default: the loginMandatory tag. */
    public static boolean getDefaultLoginMode() {
        return isLoginMandatory();
    }

    /**
     * Marks the signed-in account's settings as synced now, or (false) as never synced, so the
     * next CloudPreferences sync takes the server's values as new.
     */
    public static void setDataSynced(boolean synced) {
        // Key is per account id: for example, account "42" uses "lastPreferenceKey42".
        String key = "lastPreferenceKey" + BaseApplication.getLoginService().getAccountId();
        SharedPreferences prefs = PrefsUtil.openPersonalPrefs("lastSyncPreference");
        if (synced) {
            PrefsUtil.putLong3(prefs, key, System.currentTimeMillis());
        } else {
            prefs.edit().remove(key).apply();
        }
    }

    public static void updateLoginState(boolean success) {
        SettingsStore subscription = BaseApplication.getLoginService().getSubscription();
        if (subscription == null)
            return;

        // Reports the outcome as not an auto sign-in, with no origin.
        subscription.updateAccount(success, false, null);
    }

    /**
     * Checks whether the given value is the one stored as sent under the given key
     */
    public static boolean isValueSent(final String currentDataSignature, final String currentDataVersion) {

        // A null or empty version never counts as sent.
        if (TextUtils.isEmpty(currentDataVersion))
            return false;

        SharedPreferences sharedPreferences = PrefsUtil.openPersonalPrefs("data_sent");
        String lastDataVersion = sharedPreferences.getString(currentDataSignature, null);
        if (TextUtils.isEmpty(lastDataVersion))
            return false;

        // Example: stored "fc_android_chats" asked about "fc_android_chats" gives true; any other
        // stored string gives false.
        return lastDataVersion.equals(currentDataVersion);
    }
}
