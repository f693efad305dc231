/*
 * Keeps named preference files in step with a remote store through a small per-name state machine
 * kept in dirtyPrefs. scheduleSync registers, once per name, a change listener and a
 * StatusSyncTask, then posts that task on the main handler after a 500 ms delay, so a burst of
 * edits collapses into one check. The check marks a name to be fetched or to be synced and posts
 * fetchTask or pushTask. Their callbacks write the server JSON into storagePrefs and mark the name
 * synced. Snapshot is the JSON form of one preference file's contents.
 */
package prefs.sync;

import android.content.SharedPreferences;
import android.os.Handler;
import android.util.Pair;

import app.core2.BaseApplication;
import com.fenlerel.office.util.DialogUtils;
import app.logging.Logger2;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fenlerel.android.ui.Debug;
import com.fenlerel.debug.DebugFlags;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

@SuppressWarnings("WeakerAccess")
public class ConnectPrefs {

    // sync states stored in dirtyPrefs
    static final int STATE_NONE = 0;
    /**
     * STATE_NONE is the value read when a name has no entry yet, and StatusSyncTask moves such a
     * name to this state before asking for a fetch.
     */
    static final int STATE_TO_BE_FETCHED = 1;
    static final int STATE_SYNCED = 2;
    static final int STATE_TO_BE_SYNCED = 3;

    public static final boolean LOG_ENABLED = Logger2.enabled || DebugFlags.ANON_DEVICE_DATA_LOGS.on;

    /**
     * Holds one int state per prefs name, plus the boolean flag MSCSharedPreferences.fetched,
     * which the pending tasks skip because they collect only Number values.
     */
    public static SharedPreferences dirtyPrefs = PrefsUtil.getPrefs("MSConnectDirtyStatus");
    /**
     * Maps each prefs name to the JSON last pushed to or loaded from the server, and
     * StatusSyncTask compares the current file against it.
     */
    public static SharedPreferences storagePrefs = PrefsUtil.getPrefs("MSConnectStorage");
    /**
     * Keeping the listener in this map holds a strong reference to it, since SharedPreferences
     * keeps registered listeners only weakly.
     */
    public static final HashMap<String, Pair<Runnable, SharedPreferences.OnSharedPreferenceChangeListener>> listeners = new HashMap<>();
    public static Runnable fetchTask = FetchPendingTask.INSTANCE;
    public static Runnable pushTask = PushPendingTask.INSTANCE;

    public static void scheduleSync(SharedPreferences prefs, String prefsName) {
        Runnable checkTask;
        // The lock makes the lookup and the insert one step, so two callers cannot register two
        // listeners or two check tasks for the same name.
        synchronized (listeners) {
            final Pair<Runnable, SharedPreferences.OnSharedPreferenceChangeListener> key = listeners.get(prefsName);
            if (key != null) {
                checkTask = key.first;
            } else {
                checkTask = new StatusSyncTask(prefsName, prefs);

                final SharedPreferences.OnSharedPreferenceChangeListener listener = new PrefsChangeListener(prefsName, prefs);
                prefs.registerOnSharedPreferenceChangeListener(listener);

                listeners.put(prefsName, new Pair<>(checkTask, listener));
            }
        }
        Handler handler = BaseApplication.mainHandler;
        // Reusing the cached task is what lets removeCallbacks cancel a waiting check: five edits
        // within 500 ms leave one check, run 500 ms after the last.
        handler.removeCallbacks(checkTask);
        handler.postDelayed(checkTask, 500);
    }

    /**
     * Always returns the file, but sync is scheduled only when DialogUtils allows it and the user
     * is logged in, and the first such call also starts listening for changes.
     */
    public static SharedPreferences getSyncedPrefs(String prefsName) {
        SharedPreferences prefs = PrefsUtil.getPrefs(prefsName);
        if (DialogUtils.isSyncAllowed() && BaseApplication.getLoginService().isLoggedIn()) {
            scheduleSync(prefs, prefsName);
        }
        return prefs;
    }

    /**
     * Every map is a TreeMap, so keys serialize in sorted order and equal contents give the same
     * JSON text. The property names are the stored format, so renaming them breaks reading JSON
     * already saved.
     */
    public static class Snapshot {
        @JsonProperty("strings")
        public final Map<String, String> strings = new TreeMap<>();

        @JsonProperty("longs")
        public final Map<String, Long> longs = new TreeMap<>();

        @JsonProperty("integers")
        public final Map<String, Integer> integers = new TreeMap<>();

        @JsonProperty("floats")
        public final Map<String, Float> floats = new TreeMap<>();

        @JsonProperty("booleans")
        public final Map<String, Boolean> booleans = new TreeMap<>();

        @JsonProperty("stringSets")
        public final Map<String, TreeSet<String>> stringSets = new TreeMap<>();

        public Snapshot() {
        }

        /**
         * Sorts each value by its runtime type: {a="x", n=3, on=true} gives strings {a=x},
         * integers {n=3} and booleans {on=true}. Any Set is copied into a TreeSet as Strings, and
         * any other value, null included, fails the assertion and is left out.
         */
        @SuppressWarnings("unchecked")
        public Snapshot(Map<String, ?> all) {
            for (Map.Entry<String, ?> e : all.entrySet()) {
                Object obj = e.getValue();
                if (obj instanceof String) {
                    strings.put(e.getKey(), (String) obj);
                } else if (obj instanceof Long) {
                    longs.put(e.getKey(), (Long) obj);
                } else if (obj instanceof Integer) {
                    integers.put(e.getKey(), (Integer) obj);
                } else if (obj instanceof Float) {
                    floats.put(e.getKey(), (Float) obj);
                } else if (obj instanceof Boolean) {
                    booleans.put(e.getKey(), (Boolean) obj);
                } else if (obj instanceof Set<?>) {
                    stringSets.put(e.getKey(), new TreeSet<>((Set<String>) obj));
                } else {
                    Debug.assertFailed("Unsupported type of preferences");
                }
            }
        }
    }

    /**
     * Gives a label for a state code, such as 2 to "Synced", while a code outside 0 to 3, like 7,
     * gives "Unknown:7".
     */
    public static String stateName(int state) {
        String val;
        switch (state) {
            case STATE_NONE:
                val = "None";
                break;
            case STATE_TO_BE_FETCHED:
                val = "to be Fetched";
                break;
            case STATE_SYNCED:
                val = "Synced";
                break;
            case STATE_TO_BE_SYNCED:
                val = "to be Synced";
                break;
            default:
                val = "Unknown:" + state;
                break;
        }
        return val;
    }

}
