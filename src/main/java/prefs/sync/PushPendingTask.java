/*
 * Gathers every name whose state is to be synced, serializes each named file into Snapshot JSON,
 * and sends the whole name-to-JSON map in one NonPersonalDataStoreTask with a PushCallback.
 */
package prefs.sync;

import android.content.SharedPreferences;

import app.anon.NonPersonalDataStoreTask;
import app.files.FileUtils2;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fenlerel.android.ui.Debug;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public final class PushPendingTask implements Runnable {
    public static final PushPendingTask INSTANCE = new PushPendingTask();

    @Override
    public final void run() {
        ArrayList<String> keys = new ArrayList<>();
        for (Map.Entry<String, ?> e : ConnectPrefs.dirtyPrefs.getAll().entrySet()) {
            Object s = e.getValue();
            // Matches only Integer values equal to STATE_TO_BE_SYNCED, so the boolean fetched flag
            // in dirtyPrefs is skipped.
            if (s instanceof Number && s.equals(ConnectPrefs.STATE_TO_BE_SYNCED)) {
                keys.add(e.getKey());
            }
        }
        String message = "pushing: " + keys;
        if (!keys.isEmpty()) {
            HashMap<String, String> map = new HashMap<>(keys.size());
            for (String key : keys) {
                SharedPreferences prefs = PrefsUtil.getPrefs(key);
                ConnectPrefs.Snapshot snapshot = new ConnectPrefs.Snapshot(prefs.getAll());
                String st;
                try {
                    st = FileUtils2.getObjectMapper2().writeValueAsString(snapshot);
                } catch (JsonProcessingException e) {
                    Debug.logException(e);
                    // A serialization failure is logged and the name is still sent, with an empty
                    // string as its JSON.
                    st = "";
                }
                map.put(key, st);
            }
            PushCallback callback = new PushCallback(map);
            NonPersonalDataStoreTask task = new NonPersonalDataStoreTask(map, callback);
            task.execute();
        }
    }
}
