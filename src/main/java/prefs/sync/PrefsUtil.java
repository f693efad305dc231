/*
 * Thin wrappers over the application's private SharedPreferences. getPrefs opens a file by name,
 * and each put, remove or clear opens an editor and calls apply. Methods ending in 3 take a
 * SharedPreferences, those ending in 2 take a file name and open it first, and the unsuffixed
 * names forward to one of these.
 */
package prefs.sync;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;

import app.core2.BaseApplication;

public class PrefsUtil {
    public static SharedPreferences getPrefs(String prefsName) {
        // Uses the application context with MODE_PRIVATE, so the same name opens the same
        // app-private file from any caller.
        return BaseApplication.get().getSharedPreferences(prefsName, Context.MODE_PRIVATE);
    }

    public static void putInt3(@NonNull SharedPreferences prefs, String key, int value) {
        // apply updates the in-memory values at once and writes to disk asynchronously, so a read
        // right after sees the new value.
        prefs.edit().putInt(key, value).apply();
    }

    public static void putLong3(@NonNull SharedPreferences prefs, String key, long value) {
        prefs.edit().putLong(key, value).apply();
    }

    public static void putString3(@NonNull SharedPreferences prefs, String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    public static void putBoolean3(@NonNull SharedPreferences prefs, String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    public static void putInt2(@NonNull String prefsName, String key, int value) {
        putInt3(getPrefs(prefsName), key, value);
    }

    public static void putLong2(@NonNull String prefsName, String key, long value) {
        putLong3(getPrefs(prefsName), key, value);
    }

    public static void putString2(@NonNull String prefsName, String key, String value) {
        putString3(getPrefs(prefsName), key, value);
    }

    public static void putBoolean2(@NonNull String prefsName, String key, boolean value) {
        putBoolean3(getPrefs(prefsName), key, value);
    }

    /** The same writes under the shorter names that callers use. */
    public static void putInt(@NonNull SharedPreferences prefs, String key, int value) {
        putInt3(prefs, key, value);
    }

    public static void putLong(@NonNull SharedPreferences prefs, String key, long value) {
        putLong3(prefs, key, value);
    }

    public static void putBoolean(@NonNull SharedPreferences prefs, String key, boolean value) {
        putBoolean3(prefs, key, value);
    }

    public static void putBoolean(@NonNull String prefsName, String key, boolean value) {
        putBoolean2(prefsName, key, value);
    }

    public static void putLong(@NonNull String prefsName, String key, long value) {
        putLong2(prefsName, key, value);
    }

    public static void save(@NonNull String prefsName, String key, int value) {
        putInt2(prefsName, key, value);
    }

    /**
     * Forwards to the name-based removePref overload.
     */
    public static void removeFromFile(@NonNull String prefsName, String key) {
        removePref(prefsName, key);
    }

    public static void removePref(@NonNull SharedPreferences prefs, String key) {
        prefs.edit().remove(key).apply();
    }

    public static void removePref(@NonNull String prefsName, String key) {
        removePref(getPrefs(prefsName), key);
    }

    /**
     * Each key gets its own editor and apply, so keys are removed one at a time rather than in one
     * commit, and an empty key list changes nothing.
     */
    public static void removePrefs(@NonNull SharedPreferences prefs, String... keys) {
        for (String key : keys) {
            prefs.edit().remove(key).apply();
        }
    }

    /**
     * A single editor with clear then apply removes every key in one write.
     */
    public static void clearPrefs(@NonNull SharedPreferences prefs) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.clear();
        editor.apply();
    }

    public static void clearPrefs(@NonNull String prefsName) {
        clearPrefs(getPrefs(prefsName));
    }

    /**
     * Records the name with the value true in personal_shared_prefs_list before returning the
     * file, so that list names each file opened this way, and a repeat call rewrites the same
     * entry.
     */
    public static SharedPreferences openPersonalPrefs(@NonNull String prefsName) {
        SharedPreferences list = getPrefs("personal_shared_prefs_list");
        putBoolean3(list, prefsName, true);
        return PrefsUtil.getPrefs(prefsName);
    }
}
