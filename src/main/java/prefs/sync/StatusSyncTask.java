/*
 * Runs the delayed check for one preference file and moves its state forward. A name with no state
 * is marked to be fetched and the fetch task is posted. A synced name whose current contents
 * serialize to JSON that differs from storagePrefs is marked to be synced and the push task is
 * posted. Names already waiting for a fetch or a push are left as they are.
 */
package prefs.sync;

import android.content.SharedPreferences;
import android.os.Handler;

import app.core2.BaseApplication;
import app.files.FileUtils2;
import com.fenlerel.office.util.DialogUtils;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fenlerel.android.ui.Debug;

@SuppressWarnings(".WeakerAccess")
public final class StatusSyncTask implements Runnable {
    public final String prefsName;
    public final SharedPreferences prefs;

    public StatusSyncTask(String prefsName, SharedPreferences prefs) {
        this.prefsName = prefsName;
        this.prefs = prefs;
    }

    @Override
    public final void run() {
        int state = ConnectPrefs.dirtyPrefs.getInt(prefsName, ConnectPrefs.STATE_NONE);
        ConnectPrefs.stateName(state);
        if (state == ConnectPrefs.STATE_NONE) {
            PrefsUtil.putInt3(ConnectPrefs.dirtyPrefs, prefsName, ConnectPrefs.STATE_TO_BE_FETCHED);
            ConnectPrefs.stateName(ConnectPrefs.STATE_TO_BE_FETCHED);
            Handler handler = BaseApplication.mainHandler;
            // Removing before posting keeps a single fetch waiting, so checks for several names
            // within 500 ms share one batch.
            handler.removeCallbacks(ConnectPrefs.fetchTask);
            handler.postDelayed(ConnectPrefs.fetchTask, 500);
        } else if (state == ConnectPrefs.STATE_SYNCED) {
            // Snapshot sorts its keys, so unchanged contents give the same key order as the JSON
            // stored before.
            ConnectPrefs.Snapshot snapshot = new ConnectPrefs.Snapshot(prefs.getAll());
            String st;
            try {
                st = FileUtils2.getObjectMapper2().writeValueAsString(snapshot);
            } catch (JsonProcessingException e) {
                Debug.logException(e);
                st = "";
            }
            String uSt = ConnectPrefs.storagePrefs.getString(prefsName, null);
            if (!DialogUtils.isSameJson(st, uSt)) {
                PrefsUtil.putInt3(ConnectPrefs.dirtyPrefs, prefsName, ConnectPrefs.STATE_TO_BE_SYNCED);
                ConnectPrefs.stateName(ConnectPrefs.STATE_TO_BE_SYNCED);
                Handler handler = BaseApplication.mainHandler;
                handler.removeCallbacks(ConnectPrefs.pushTask);
                handler.postDelayed(ConnectPrefs.pushTask, 500);
            }
        }
    }
}
