/*
 * Keeps account settings in local shared preferences and merges them with a remote key/value
 * store. updateAccount fetches the server entries through fetchAccounts and compares each key's
 * timestamp with the local copy. The newer side wins: local writes go through an EditorImpl that
 * does not push, and server-bound values are batched into sendActions. When batchUpdate answers,
 * sendActions stamps the local entries with the server's time, so the next merge sees both copies
 * as equal. Editors returned by edit() queue their own changes and push them on commit when sync
 * is enabled.
 */
package app.connect.api;

import android.content.Intent;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.fenlerel.connect.BroadcastHelper;
import com.fenlerel.connect.client.connect.ConnectEvent;
import com.fenlerel.connect.common.api.Storage;
import com.fenlerel.connect.common.beans.AccountData;
import com.fenlerel.filemano.R;

import com.fenlerel.office.util.DialogUtils;
import app.backup.FileManagerUtils;
import app.connect.remote.Callback;
import app.connect.remote.RemoteCall;
import app.connect.remote.Result;
import com.fenlerel.connect.client.utils.ConnectLog;
import app.core2.BaseApplication;
import app.helpers.AppHelpers;
import app.login.SettingsStore;
import connect.login.ConnectManager;
import connect.login.ConnectUser;
import prefs.sync.PrefsUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Subclasses supply the two remote calls, fetchAccounts and batchUpdate; the merge logic and the
 * editor bookkeeping live here.
 */
public abstract class CloudPreferences extends SettingsStore.SharedPrefsStore {
    public ConnectManager connect;
    public ConnectUser apiClient;

    /**
     * The store is keyed by the manager's account id. The current user may be null, and then
     * updateAccount and sendActions return at once without any remote call.
     */
    public CloudPreferences(ConnectManager connectManager) {
        super(connectManager.getAccountId());
        ConnectUser apiClient = connectManager.getCurrentUser();
        this.connect = connectManager;
        this.apiClient = apiClient;
    }

    /** True from the start of a settings sync until its answer has come. */
    public volatile boolean syncing;

    /**
     * Must return a call whose value is the server's list of entries, each with its key, value and
     * last-update time.
     */
    public abstract RemoteCall<List<AccountData>> fetchAccounts();

    /**
     * Runs one full merge. showError controls the failure toast, and notifyLoginSync sends a
     * loginSyncComplete event carrying syncSource once a result arrives.
     */
    @Override
    public final void updateAccount(final boolean showError, final boolean notifyLoginSync, @Nullable final String syncSource) {
        ConnectLog.log("connect data sync ...");
        if (apiClient == null) {
            ConnectLog.log("no user found - will not sync data");
            return;
        }
        ConnectLog.log("start remote sync call");
        // The flag is set before the call starts and cleared first thing in onResult, so it drops
        // on both failure and success.
        syncing = true;
        fetchAccounts().execute(new Callback<List<AccountData>>() {
            @Override
            public boolean isCancelled() {
                return true;
            }

            @Override
            public void onResult(Result<List<AccountData>> result) {
                syncing = false;
                ConnectLog.log("remote call finished", Boolean.valueOf(result.isSuccess()));
                // On failure, listeners get the sync-complete broadcast and an optional toast. No
                // last-sync time is written and no loginSyncComplete event is sent.
                if (!result.isSuccess()) {
                    ConnectLog.log("data fetch failed.");
                    Intent intent = new Intent(FileManagerUtils.getSyncCompleteAction());
                    BroadcastHelper.broadcastManager.sendBroadcast(intent);
                    if (showError) {
                        Toast.makeText(BaseApplication.get(), BaseApplication.get().getString(R.string.activation_error), Toast.LENGTH_SHORT).show();
                    }
                    return;
                }
                List<AccountData> list = result.value;
                CloudPreferences cloudPreferences = CloudPreferences.this;
                // A successful call with a null list skips the merge, but still sends the
                // login-sync event and the broadcast, and shows the toast if showError is set.
                if (list == null) {
                    ConnectLog.log("server values are null");
                } else {
                    ConnectLog.log("server values are ", Integer.valueOf(list.size()));
                    // Snapshot of every local key with its stored value and timestamp, shaped like
                    // server data so both sides can go through convertToMap.
                    Set<String> allKeys = cloudPreferences.getAllKeys();
                    ArrayList<AccountData> clientList = new ArrayList<>();
                    for (String key : allKeys) {
                        SettingsStore.SharedPrefsStore.Entry entry = cloudPreferences.getEntry(key);
                        clientList.add(new AccountData(key, entry.value, entry.updated));
                    }
                    Map<String, AccountData> serverMap = AccountData.convertToMap(list);
                    Map<String, AccountData> clientMap = AccountData.convertToMap(clientList);
                    ConnectLog.log("items found on server:", serverMap.keySet());
                    ConnectLog.log("items found on client:", clientMap.keySet());
                    // The union of both key sets, so that keys present on only one side are also
                    // handled.
                    HashSet<String> keys = new HashSet<>();
                    keys.addAll(serverMap.keySet());
                    keys.addAll(clientMap.keySet());
                    // Built with syncToServer false, so its commit only writes locally. Values
                    // bound for the server travel separately in serverActions.
                    EditorImpl editorImpl = new EditorImpl(false);
                    ArrayList<Storage.Action> serverActions = new ArrayList<>();
                    HashSet<String> changedKeys = new HashSet<>();
                    for (String key : keys) {
                        AccountData serverData = serverMap.get(key);
                        AccountData clientData = clientMap.get(key);
                        String serverValue = serverData == null ? null : serverData.getValue();
                        String clientValue = clientData == null ? null : clientData.getValue();
                        if (serverData == null && clientData == null) {
                            continue;
                        }
                        // Trace: with server at 100 and client at 200, only updateOnServer is
                        // true. With server at 300 and client at 200, only updateOnClient is true.
                        // With equal times both stay false and the key is left alone.
                        boolean updateOnServer;
                        boolean updateOnClient;
                        // the server copy wins unless it is missing or the client copy is newer
                        if (serverData != null && (clientData == null || serverData.getUpdated().getTime() >= clientData.getUpdated().getTime())) {
                            updateOnServer = false;
                        } else {
                            updateOnServer = true;
                        }
                        // the client copy wins unless it is missing or the server copy is newer
                        if (clientData != null && (serverData == null || clientData.getUpdated().getTime() >= serverData.getUpdated().getTime())) {
                            updateOnClient = false;
                        } else {
                            updateOnClient = true;
                        }
                        ConnectLog.log("sync", key, "updateOnServer", Boolean.valueOf(updateOnServer), "updateOnClient", Boolean.valueOf(updateOnClient));
                        if (updateOnClient) {
                            DialogUtils.updateValue(serverValue, clientValue);
                        }
                        // updateOnServer can only be true when clientData exists (the server copy
                        // is missing, or the client copy is newer), so clientData is never null
                        // here.
                        if (updateOnServer) {
                            serverActions.add(new Storage.Action(clientData.getKey(), clientData.getValue(), Storage.ActionType.set));
                        }
                        // updateOnClient implies serverData exists. The local entry takes the
                        // server's timestamp, so the two sides compare as equal on the next sync.
                        if (updateOnClient) {
                            editorImpl.putEntry(serverData.getKey(), serverData.getValue(), serverData.getUpdated().getTime());
                            // The key is reported as changed unless
                            // DialogUtils.updateValue(serverValue, clientValue) returns true.
                            if (!DialogUtils.updateValue(serverValue, clientValue)) {
                                changedKeys.add(key);
                            }
                        }
                    }
                    // All pushes go out as one batch. When it succeeds, sendActions restamps those
                    // keys with the time the server returns.
                    if (!serverActions.isEmpty()) {
                        cloudPreferences.sendActions(serverActions);
                    }
                    // Applies the server-won values locally. Because syncToServer is false, this
                    // commit never starts another push.
                    editorImpl.commit();
                    ConnectLog.log("changed values are", changedKeys);
                    ConnectLog.log("values changed after sync", changedKeys);
                    if (!changedKeys.isEmpty()) {
                        cloudPreferences.connect.notifyListeners(ConnectEvent.Type.dataChanged, changedKeys, null);
                    }
                }
                // Sent after any successful call, even when the list was null.
                if (notifyLoginSync) {
                    cloudPreferences.connect.notifyListeners(ConnectEvent.Type.loginSyncComplete, syncSource, null);
                }
                if (list != null) {
                    // Records when the last successful fetch happened, in the lastSyncPreference
                    // prefs, under lastPreferenceKey followed by the account id.
                    PrefsUtil.putLong3(PrefsUtil.openPersonalPrefs("lastSyncPreference"), AppHelpers.newBuilder("lastPreferenceKey").append(CloudPreferences.this.connect.getAccountId()).toString(), System.currentTimeMillis());
                } else if (showError) {
                    Toast.makeText(BaseApplication.get(), BaseApplication.get().getString(R.string.activation_error), Toast.LENGTH_SHORT).show();
                }
                // On the success path the sync-complete broadcast is sent here, so every result
                // triggers exactly one broadcast.
                Intent syncCompleteIntent = new Intent(FileManagerUtils.getSyncCompleteAction());
                BroadcastHelper.broadcastManager.sendBroadcast(syncCompleteIntent);
            }
        });
    }

    /**
     * Concrete store backed by the user's remote storage service. Both calls are built on
     * apiClient's storage and wrapped with ConnectUser.getConnectCall; the fetch uses batchLoad
     * with a null argument.
     */
    public static class RemoteCloudPreferences extends CloudPreferences {
        public RemoteCloudPreferences(ConnectManager connectManager) {
            super(connectManager);
        }

        @Override
        public RemoteCall<Long> batchUpdate(List<Storage.Action> list) {
            ConnectUser connectUser = this.apiClient;
            return ConnectUser.getConnectCall(connectUser, ConnectUser.getStorage(connectUser).batchUpdate(new Storage.ActionsBatch(list)));
        }

        @Override
        public RemoteCall<List<AccountData>> fetchAccounts() {
            ConnectUser connectUser = this.apiClient;
            return ConnectUser.getConnectCall(connectUser, ConnectUser.getStorage(connectUser).batchLoad(null));
        }
    }

    /**
     * The Long value of the returned call is used by sendActions as the server's timestamp for the
     * batch.
     */
    public abstract RemoteCall<Long> batchUpdate(List<Storage.Action> list);

    /**
     * Pushes the actions and, when the server answers with a timestamp, reconciles each sent key
     * with its current local value. Keys edited locally while the call was in flight keep their
     * new value.
     */
    public final void sendActions(final List<Storage.Action> list) {
        if (this.apiClient == null) {
            return;
        }
        ConnectLog.log("will send actions to server", list);
        batchUpdate(list).execute(new Callback<Long>() {
            @Override
            public boolean isCancelled() {
                return true;
            }

            @Override
            public void onResult(Result<Long> result) {
                ConnectLog.log("batch update result: ", Boolean.valueOf(result.isSuccess()));
                // If the call fails or returns no timestamp, local timestamps stay as they were.
                // The next updateAccount then compares them again.
                if (result.isSuccess() && result.value != null) {
                    ConnectLog.log("updateTimestamps", result.value);
                    long serverTime = result.value.longValue();
                    CloudPreferences cloudPreferences = CloudPreferences.this;
                    EditorImpl editorImpl = new EditorImpl(false);
                    for (Storage.Action action : list) {
                        String key = action.getKey();
                        String data = action.getData();
                        // Keys that have no local entry any more are skipped.
                        SettingsStore.SharedPrefsStore.Entry entry = cloudPreferences.getEntry(key);
                        if (entry != null) {
                            String localValue = entry.value;
                            if (localValue == null) {
                                if (data == null) {
                                    editorImpl.putEntry(key, null, serverTime);
                                } else {
                                    // Math.max keeps the later of the local time and one past the
                                    // server time. For example, a local time of 300 with a server
                                    // time of 500 stores 501, so this copy counts as strictly
                                    // newer at the next merge.
                                    editorImpl.putIfChanged(key, localValue, Math.max(entry.updated.getTime(), 1 + serverTime), false);
                                }
                            } else if (localValue.equals(data)) {
                                // The value is still what was sent, so only its timestamp moves to
                                // the server's time.
                                editorImpl.putEntry(key, data, serverTime);
                            } else {
                                // the local value changed meanwhile: keep it newer than the server's timestamp
                                editorImpl.putIfChanged(key, localValue, Math.max(entry.updated.getTime(), 1 + serverTime), false);
                            }
                        }
                    }
                    // The editor has syncToServer false and the entries above are written with
                    // sendToServer false or as plain restamps, so committing here does not push
                    // again.
                    editorImpl.commit();
                }
            }
        });
    }

    /**
     * Editors handed out here push their queued changes on commit, unlike the internal ones built
     * with false.
     */
    @Override
    public final SettingsStore.Editor edit() {
        return new EditorImpl(true);
    }

    /**
     * Wraps the base editor. pendingActions collects set and remove actions, dirty marks that at
     * least one was queued, and syncToServer decides whether commit may send them.
     */
    public class EditorImpl extends SettingsStore.SharedPrefsStore.EditorImpl {
        public boolean dirty;
        public List<Storage.Action> pendingActions;
        public boolean syncToServer;

        public EditorImpl(boolean syncToServer) {
            super();
            this.pendingActions = new ArrayList<>();
            this.syncToServer = syncToServer;
        }

        /**
         * Ordinary puts always count as server-bound changes.
         */
        @Override
        public SettingsStore.Editor putEntry(String key, String value, long updated) {
            return putIfChanged(key, value, updated, true);
        }

        /**
         * Queues a remove action and marks the editor dirty whatever the flags are, then deletes
         * the key locally.
         */
        @Override
        public SettingsStore.Editor removeEntry(String key) {
            this.pendingActions.add(new Storage.Action(key, null, Storage.ActionType.remove));
            this.dirty = true;
            this.editor.remove(key);
            return this;
        }

        /**
         * Writes only real changes. If both the old and new values are null, nothing happens. If
         * the value is unchanged, only a different timestamp is rewritten and nothing is queued.
         * Any other change is queued as a set action when sendToServer is true, then written.
         */
        public SettingsStore.Editor putIfChanged(String key, String value, long updated, boolean sendToServer) {
            String currentValue;
            SettingsStore.SharedPrefsStore.Entry entry = CloudPreferences.this.getEntry(key);
            if (entry == null) {
                currentValue = null;
            } else {
                currentValue = entry.value;
            }
            if (currentValue == null && value == null) {
                return this;
            }
            if (currentValue != null && currentValue.equals(value)) {
                if (entry.updated.getTime() == updated) {
                    return this;
                }
                super.putEntry(key, value, updated);
                return this;
            }
            if (sendToServer) {
                this.pendingActions.add(new Storage.Action(key, value, Storage.ActionType.set));
                this.dirty = true;
            }
            super.putEntry(key, value, updated);
            return this;
        }

        /**
         * Applies the local write first. The push happens only if something was queued, the editor
         * was made for syncing, and the manager reports sync enabled.
         */
        @Override
        public void commit() {
            this.editor.apply();
            if (this.dirty && this.syncToServer && CloudPreferences.this.connect.isSyncEnabled()) {
                CloudPreferences.this.sendActions(this.pendingActions);
            }
        }
    }
}
