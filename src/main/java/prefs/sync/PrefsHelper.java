/*
 * Reads and writes ints, strings and booleans either in a preference file named by the prefix or,
 * with no prefix, in the shared global_prefs file.
 */
package prefs.sync;

import android.content.SharedPreferences;
import android.text.TextUtils;

import com.fenlerel.android.ui.Debug;

@SuppressWarnings("WeakerAccess")
public class PrefsHelper {

    /**
     * Prefix-less instance whose calls all go to global_prefs.
     */
    public static final PrefsHelper DEFAULT = new PrefsHelper();

    public final String prefix;

    public PrefsHelper() {
        prefix = null;
    }

    public PrefsHelper(String prefs) {
        // A named helper needs a non-empty name, so null or "" fails the debug check.
        Debug.check(!TextUtils.isEmpty(prefs));
        prefix = prefs;
    }

    public static SharedPreferences globalPrefs() {
        return PrefsUtil.getPrefs("global_prefs");
    }

    /**
     * Joins prefix and key with three underscores, so prefix "ui" and key "zoom" give "ui___zoom",
     * while with no prefix the key comes back unchanged.
     */
    public final String prefixedKey(String key) {
        return prefix == null ? key : prefix + "___" + key;
    }

    public void putInt(String key, int value) {
        if (prefix != null) {
            PrefsUtil.putInt2(prefix, key, value);
        } else {
            // This branch runs only when prefix is null, so the key reaches global_prefs
            // unchanged.
            key = prefixedKey(key);
            PrefsUtil.putInt3(globalPrefs(), key, value);
        }
    }

    public int getInt2(String key, int defaultValue) {
        if (prefix != null) {
            return PrefsUtil.getPrefs(prefix).getInt(key, defaultValue);
        } else {
            key = prefixedKey(key);
            return globalPrefs().getInt(key, defaultValue);
        }
    }

    public void putString(String key, String value) {
        if (prefix != null) {
            PrefsUtil.putString2(prefix, key, value);
        } else {
            key = prefixedKey(key);
            PrefsUtil.putString3(globalPrefs(), key, value);
        }
    }

    /**
     * Returns null when the key is absent, in either file.
     */
    public String getString2(String key) {
        if (prefix != null) {
            return PrefsUtil.getPrefs(prefix).getString(key, null);
        } else {
            key = prefixedKey(key);
            return globalPrefs().getString(key, null);
        }
    }

    public boolean getBoolean2(String key, boolean defaultValue) {
        if (prefix != null) {
            return PrefsUtil.getPrefs(prefix).getBoolean(key, defaultValue);
        } else {
            key = prefixedKey(key);
            return globalPrefs().getBoolean(key, defaultValue);
        }
    }

}
