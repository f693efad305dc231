/*
 * Handles the reply to a push: on success it stores the pushed JSON for one name, marks the name
 * synced and schedules another check for it.
 */
package prefs.sync;

import com.fenlerel.connect.common.io.ApiException;
import com.fenlerel.login.ILogin;

import java.util.HashMap;
import java.util.Map;

public final class PushCallback implements ILogin.SuccessCallback {
    public final HashMap<String, String> pendingMap;

    public PushCallback(HashMap<String, String> pendingMap) {
        this.pendingMap = pendingMap;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onSuccess(Object result) {
        // The result is one name-to-JSON entry, not the whole pending map.
        Map.Entry<String, String> o = (Map.Entry<String, String>) result;
        String key = o.getKey();
        String json = o.getValue();
        PrefsUtil.putString3(ConnectPrefs.storagePrefs, key, json);
        PrefsUtil.putInt3(ConnectPrefs.dirtyPrefs, key, ConnectPrefs.STATE_SYNCED);
        ConnectPrefs.scheduleSync(PrefsUtil.getPrefs(key), key);
    }

    /**
     * Every name in the batch returns to synced while its stored JSON stays the old one, so a
     * later check still compares against that old copy.
     */
    @Override
    public void onError(ApiException e) {
        e.toString();
        for (String pendingKey : pendingMap.keySet()) {
            PrefsUtil.putInt3(ConnectPrefs.dirtyPrefs, pendingKey, ConnectPrefs.STATE_SYNCED);
            ConnectPrefs.stateName(ConnectPrefs.STATE_SYNCED);
        }
    }
}
