/*
 * Handles the reply to a fetch of pending preference names. Each returned entry replaces both its
 * stored JSON and the whole local file, and the name is marked synced. The list passed in is
 * changed as entries arrive, so afterward it holds only names the reply did not cover, and those
 * are marked synced and rescheduled. On error every pending name goes back to the initial state.
 */
package prefs.sync;

import android.content.SharedPreferences;

import androidx.annotation.Nullable;

import app.files.FileUtils2;

import com.fenlerel.android.ui.Debug;
import com.fenlerel.connect.common.beans.DeviceDataResult;
import com.fenlerel.connect.common.io.ApiException;
import com.fenlerel.login.ILogin;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

public final class FetchCallback implements ILogin.SuccessCallback {
    public final ArrayList pendingKeys;

    public FetchCallback(ArrayList pendingKeys) {
        this.pendingKeys = pendingKeys;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onSuccess(@Nullable Object result) {
        List<DeviceDataResult> results = (List<DeviceDataResult>) result;
        // Set before the results are read, even on a null result, so FetchPendingTask afterward
        // skips the network and only calls onSuccess(null).
        PrefsUtil.putBoolean3(ConnectPrefs.dirtyPrefs, "MSCSharedPreferences.fetched", true);
        if (results != null) {
            for (DeviceDataResult r : results) {
                String key = r.getKey();
                String json = r.getSerializedValue();

                PrefsUtil.putString3(ConnectPrefs.storagePrefs, key, json);
                PrefsUtil.putInt3(ConnectPrefs.dirtyPrefs, key, ConnectPrefs.STATE_SYNCED);
                ConnectPrefs.stateName(ConnectPrefs.STATE_SYNCED);
                // Removing the name here leaves in pendingKeys only the names the reply did not
                // return.
                pendingKeys.remove(key);
                // A parse failure is logged and falls back to an empty snapshot, which then clears
                // the local file.
                ConnectPrefs.Snapshot snapshot = null;
                try {
                    snapshot = FileUtils2.getObjectMapper2().readValue(json, ConnectPrefs.Snapshot.class);
                } catch (IOException e) {
                    Debug.logException(e, "MSConnectSharedPreferences.Storage.load source:" + json);
                }
                if (snapshot == null) {
                    snapshot = new ConnectPrefs.Snapshot();
                }
                SharedPreferences.Editor e = PrefsUtil.getPrefs(key).edit();
                // Clearing before the puts makes the file equal the snapshot, so local keys absent
                // from the server copy are dropped.
                e.clear();
                for (Map.Entry<String, String> w : snapshot.strings.entrySet()) {
                    e.putString(w.getKey(), w.getValue());
                }
                for (Map.Entry<String, Long> w : snapshot.longs.entrySet()) {
                    e.putLong(w.getKey(), w.getValue());
                }
                for (Map.Entry<String, Integer> w : snapshot.integers.entrySet()) {
                    e.putInt(w.getKey(), w.getValue());
                }
                for (Map.Entry<String, Float> w : snapshot.floats.entrySet()) {
                    e.putFloat(w.getKey(), w.getValue());
                }
                for (Map.Entry<String, Boolean> w : snapshot.booleans.entrySet()) {
                    e.putBoolean(w.getKey(), w.getValue());
                }
                for (Map.Entry<String, TreeSet<String>> w : snapshot.stringSets.entrySet()) {
                    e.putStringSet(w.getKey(), w.getValue());
                }
                e.apply();

            }
        }
        // Names with no server entry keep their local contents, and scheduling a check lets
        // StatusSyncTask compare them with the stored copy and push them if they differ.
        for (Object pendingKey : pendingKeys) {
            ConnectPrefs.stateName(ConnectPrefs.STATE_SYNCED);
            int state = ConnectPrefs.STATE_SYNCED;
            PrefsUtil.putInt3(ConnectPrefs.dirtyPrefs, (String) pendingKey, state);
            ConnectPrefs.scheduleSync(PrefsUtil.getPrefs((String) pendingKey), (String) pendingKey);
        }
    }

    /**
     * Setting each pending name back to none makes the next check for it request a fetch again.
     */
    @Override
    public void onError(ApiException e) {
        e.toString();
        for (Object pendingKey : pendingKeys) {
            PrefsUtil.putInt3(ConnectPrefs.dirtyPrefs, (String) pendingKey, ConnectPrefs.STATE_NONE);
            ConnectPrefs.stateName(ConnectPrefs.STATE_NONE);
        }
    }
}
