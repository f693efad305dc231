/*
 * Stores login-related settings as keyed entries, with one implementation backed by the app's
 * SharedPreferences. Each entry is saved as a JSON string holding the value and an update time in
 * milliseconds, and getEntry parses it back into an Entry. Writes go through an EditorImpl from
 * edit(): calls to putEntry or removeEntry are chained, and they reach the preferences only when
 * commit is called.
 */
package app.login;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.Nullable;

import java.util.Date;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

import app.core2.BaseApplication;

public interface SettingsStore {
    void updateAccount(boolean success, boolean autoSignIn, @Nullable String origin);
    Editor edit();

    interface Editor {
        void commit();
    }

    class SharedPrefsStore implements SettingsStore {

        /**
         * Preferences file name; never null after construction.
         */
        public String prefsName;

        public Set<String> getAllKeys() {
           return getPreferences().getAll().keySet();
        }

        /**
         * Inner class, so each editor opens the enclosing store's preferences.
         */
        public class EditorImpl implements Editor {

            public SharedPreferences.Editor editor;

            @SuppressLint("CommitPrefEdits")
            public EditorImpl() {
                // The editor is opened once here; all puts and removes on this instance are held
                // until commit.
                editor = getPreferences().edit();
            }

            /**
             * Example: value "on" with updated 1000 stores {"value":"on","updated":1000}; a JSON
             * error is rethrown as RuntimeException.
             */
            public Editor putEntry(String key, String value, long updated) {
                Date date = new Date(updated);
                String json;
                try {
                    JSONObject object = new JSONObject();
                    object.put("value", value);
                    object.put("updated", date.getTime());
                    json = object.toString();
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
                editor.putString(key, json);
                return this;
            }

            public Editor removeEntry(String key) {
                editor.remove(key);
                return this;
            }

            @Override
            public void commit() {
                // apply updates memory at once and writes to disk in the background, without
                // reporting failure.
                editor.apply();
            }
        }

        public static class Entry {
            public String value;
            public Date updated;

            public Entry(String value, Date updated) {
                this.value = value;
                this.updated = updated;
            }
        }

        public SharedPrefsStore(String prefsName) {
            // A null name falls back to a fixed file name.
            this.prefsName = prefsName != null ? prefsName : "g";
        }

        @Override
        public void updateAccount(boolean success, boolean autoSignIn, @Nullable String origin) {
        }

        public Entry getEntry(String key) {
            // A missing key returns null. A stored string that is not JSON throws
            // RuntimeException, and a missing updated field becomes a date at time 0.
            String s = getPreferences().getString(key, null);
            if (s == null)
                return null;
            try {
                JSONObject json = new JSONObject(s);
                return new Entry(json.optString("value", null), new Date(json.optLong("updated", 0)));
            } catch (JSONException e) {
                throw new RuntimeException(e);
            }
        }

        public final SharedPreferences getPreferences() {
            // Looked up by name on every call rather than kept in a field.
            return BaseApplication.get().getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        }

        @Override
        public Editor edit() {
            return new EditorImpl();
        }
    }
}
