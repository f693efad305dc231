/*
 * Wraps one named SharedPreferences file of the application. Every read, listener call and edit
 * goes straight to the platform object; the additions are several factory names, a content URI
 * builder and an editor with save(). Each factory call builds a fresh wrapper, but the platform
 * keeps one SharedPreferences per name in the process, so wrappers of the same name share data and
 * changes.
 */
package com.fenlerel.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import androidx.annotation.Nullable;

import java.util.Map;
import java.util.Set;

import app.core2.BaseApplication;

/**
 * A named preferences file of the app (the old API): the SharedPreferences of that name, with an
 * Editor that also has save(). The same files are read by prefs.sync.PrefsUtil.getPrefs and
 * served to the vendor's other apps by the shared-preferences provider (see {@link #getUri}).
 */
public class PreferenceStore implements SharedPreferences {

    /**
     * Both name fields hold the name passed to get(), so they never differ.
     */
    public final String name;
    public final String storeName;
    private final SharedPreferences prefs;

    private PreferenceStore(String name) {
        this.name = name;
        this.storeName = name;
        // MODE_PRIVATE makes the file readable only by this app's user id. The file is opened
        // through the application from BaseApplication.get(), so the store keeps no activity
        // alive.
        this.prefs = BaseApplication.get().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /**
     * No caching: each call allocates a new wrapper around the same platform object, so two stores
     * of one name compare false with ==.
     */
    public static PreferenceStore get(String name) {
        return new PreferenceStore(name);
    }

    /**
     * of, getStore and getPreferences all return get(name) unchanged.
     */
    public static PreferenceStore of(String name) {
        return get(name);
    }

    public static PreferenceStore getStore(String name) {
        return get(name);
    }

    public static PreferenceStore getPreferences(String name) {
        return get(name);
    }

    /** The provider URI content://&lt;package&gt;.sharedpreferences/&lt;store&gt;/&lt;segments...&gt;. */
    public static Uri getUri(String storeName, String... segments) {
        Uri.Builder b = new Uri.Builder().scheme("content")
                .authority(BaseApplication.get().getPackageName() + ".sharedpreferences").appendPath(storeName);
        for (String s : segments) b.appendPath(s);
        return b.build();
    }

    public static Uri buildUri(String storeName, String... segments) {
        return getUri(storeName, segments);
    }

    @Override
    public Map<String, ?> getAll() {
        return prefs.getAll();
    }

    @Nullable
    @Override
    public String getString(String key, @Nullable String defValue) {
        return prefs.getString(key, defValue);
    }

    @Nullable
    @Override
    public Set<String> getStringSet(String key, @Nullable Set<String> defValues) {
        return prefs.getStringSet(key, defValues);
    }

    @Override
    public int getInt(String key, int defValue) {
        return prefs.getInt(key, defValue);
    }

    @Override
    public long getLong(String key, long defValue) {
        return prefs.getLong(key, defValue);
    }

    @Override
    public float getFloat(String key, float defValue) {
        return prefs.getFloat(key, defValue);
    }

    @Override
    public boolean getBoolean(String key, boolean defValue) {
        return prefs.getBoolean(key, defValue);
    }

    @Override
    public boolean contains(String key) {
        return prefs.contains(key);
    }

    @Override
    public Editor edit() {
        // Each call opens a new platform editor, so changes staged on one editor are not seen by
        // another until written.
        return new Editor(prefs.edit());
    }

    @Override
    public void registerOnSharedPreferenceChangeListener(OnSharedPreferenceChangeListener listener) {
        // The platform holds listeners only weakly, so the caller must keep its own reference or
        // the listener may stop being called.
        prefs.registerOnSharedPreferenceChangeListener(listener);
    }

    @Override
    public void unregisterOnSharedPreferenceChangeListener(OnSharedPreferenceChangeListener listener) {
        prefs.unregisterOnSharedPreferenceChangeListener(listener);
    }

    /** The editor of a store; save() writes in the background like apply(). */
    public static class Editor implements SharedPreferences.Editor {
        private final SharedPreferences.Editor e;

        /**
         * Editors are made only by edit(), each wrapping that call's platform editor.
         */
        Editor(SharedPreferences.Editor e) {
            this.e = e;
        }

        @Override
        public Editor putString(String key, @Nullable String value) {
            // Every put returns this wrapper rather than the platform editor, so a chain can still
            // end in save().
            e.putString(key, value);
            return this;
        }

        @Override
        public Editor putStringSet(String key, @Nullable Set<String> values) {
            e.putStringSet(key, values);
            return this;
        }

        @Override
        public Editor putInt(String key, int value) {
            e.putInt(key, value);
            return this;
        }

        @Override
        public Editor putLong(String key, long value) {
            e.putLong(key, value);
            return this;
        }

        @Override
        public Editor putFloat(String key, float value) {
            e.putFloat(key, value);
            return this;
        }

        @Override
        public Editor putBoolean(String key, boolean value) {
            e.putBoolean(key, value);
            return this;
        }

        @Override
        public Editor remove(String key) {
            e.remove(key);
            return this;
        }

        @Override
        public Editor clear() {
            e.clear();
            return this;
        }

        @Override
        public boolean commit() {
            // commit writes synchronously and reports success; apply and save return at once with
            // no result.
            return e.commit();
        }

        @Override
        public void apply() {
            e.apply();
        }

        /**
         * The change is visible to readers at once and reaches disk later, exactly as with
         * apply().
         */
        public void save() {
            e.apply();
        }
    }
}
