/*
 * Stores login strings in a named PreferenceStore, each paired with the time it was last written.
 * Writes go through PreferenceEditorImpl, which serializes the value and timestamp into one JSON
 * string under the key and hands pending changes to the store when apply is called. Reads go
 * through getEntry, which parses that JSON back into a TimestampedValue. keys() reports every key
 * in the store, not only keys this class wrote, and clear relies on that to queue removal of all
 * stored keys.
 */
package com.fenlerel.login;

import android.content.Context;

import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import com.fenlerel.prefs.PreferenceStore;

import org.json.JSONException;
import org.json.JSONObject;

public interface LoginPreferences {
    public interface TimestampedEntry {
        String getValue();
        Date getUpdated();
    }

    public interface PreferenceEditor {
        public PreferenceEditor putString(String key, String value);
        public PreferenceEditor putStringWithTime(String key, String value, long updated);
        public void apply();
        public PreferenceEditor clear();
    }

    public static class LoginPreferencesImpl implements LoginPreferences {

        String prefsName;
        private Context context;

        public LoginPreferencesImpl(Context context, String prefsName) {
            this.context = context;
            // A null name falls back to the store named "g"; any other name is used as given.
            this.prefsName = prefsName != null? prefsName : "g";
        }

        public class TimestampedValue implements TimestampedEntry {
            public String value;
            private Date updated;
            public TimestampedValue(String value, Date updated) {
                this.value = value;
                this.updated = updated;
            }
            @Override
            final public String getValue() {
                return value;
            }
            @Override
            final public Date getUpdated() {
                return updated;
            }
        }

        public class PreferenceEditorImpl implements PreferenceEditor {
            /**
             * The store editor is taken when this editor is created and uses the enclosing
             * instance's prefsName; the keys set records every key this editor has put or removed.
             */
            private PreferenceStore.Editor editor = PreferenceStore.get(prefsName).edit();
            private Set<String> keys = new HashSet<>();

            public PreferenceEditor remove(String key) {
                keys.add(key);
                editor.remove(key);
                return this;
            }
            @Override
            public final PreferenceEditor putString(String key, String value) {
                // Stamps the entry with the current time in milliseconds; for example,
                // putString("k", "v") made at 1000 ms stores value "v" with updated 1000.
                return putStringWithTime(key, value, System.currentTimeMillis());
            }
            @Override
            public PreferenceEditor putStringWithTime(String solved, String serverValue, long updated) {
                String serialized = serialize(new TimestampedValue(serverValue, new Date(updated)));
                keys.add(solved);
                editor.putString(solved, serialized);
                return this;
            }
            @Override
            public void apply() {
                editor.apply();
            }
            @Override
            public final PreferenceEditor clear() {
                // keys() here is the enclosing store's method, not the keys field, so clear queues
                // removal of every key currently stored, including keys written by other editors;
                // nothing is removed until apply.
                Iterator<String> keysSet = keys().iterator();
                while (keysSet.hasNext()) {
                    String k = keysSet.next();
                    remove(k);
                }
                return this;
            }
        }

        static String serialize(TimestampedEntry e) {
            try {
                JSONObject jsonObject = new JSONObject();
                // A null value leaves out the "value" field, because org.json removes a mapping
                // that is put with null; deserialize then reads it back as null.
                jsonObject.put("value", e.getValue());
                // getUpdated must be non-null here, or the call throws NullPointerException.
                jsonObject.put("updated", e.getUpdated().getTime());
                return jsonObject.toString();
            } catch (JSONException e1) {
                // JSON errors are rethrown unchecked, so callers of the editor need no try block.
                throw new RuntimeException(e1);
            }
        }

        private TimestampedValue deserialize(String s) {
            TimestampedValue res = null;
            // An absent key arrives as null and yields null. An absent "value" field reads back as
            // null, and an absent "updated" field reads back as the epoch (0 ms). Stored text that
            // is not a JSON object throws RuntimeException.
            if (s != null)
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    String value = jsonObject.optString("value", null);
                    long updated = jsonObject.optLong("updated", 0);
                    res = new TimestampedValue(value, new Date(updated));
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }

            return res;
        }

        public final TimestampedValue getEntry(String key) {
            return deserialize(PreferenceStore.get(prefsName).getString(key, null));
        }

        @Override
        final public TimestampedEntry get(String key) {
            return getEntry(key);
        }

        @Override
        final public Set<String> keys() {
            return PreferenceStore.get(prefsName).getAll().keySet();
        }

        @Override
        public PreferenceEditor edit() {
            return new PreferenceEditorImpl();
        }

        @Override
        public void setEnabled(boolean enabled) {
        }
    }

    TimestampedEntry get(String key);

    PreferenceEditor edit();

    Set<String> keys();

    void setEnabled(boolean enabled);
}
