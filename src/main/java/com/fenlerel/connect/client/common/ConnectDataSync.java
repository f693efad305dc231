/*
 * Keeps a per-account preference file in step with the logged-in user's server storage. Local
 * edits go through an editor that queues set and remove actions and sends them as one batch on
 * apply. The server's returned timestamp is then written back onto those keys. A sync fetches the
 * server entries and merges them with the local ones by update time, and subclasses choose which
 * server calls carry the batch and the fetch.
 */
package com.fenlerel.connect.client.common;

import static com.fenlerel.connect.client.utils.ConnectLog.log;

import android.content.ContentValues;
import android.content.Intent;
import android.widget.Toast;

import app.core2.BaseApplication;
import com.fenlerel.connect.client.R;
import com.fenlerel.connect.client.call.ApiCall;
import com.fenlerel.connect.client.call.Result2;
import com.fenlerel.connect.client.call.ResultCallback2;
import com.fenlerel.connect.client.connect.ConnectEvent;
import connect.login.ConnectManager;
import connect.login.ConnectUser;
import com.fenlerel.connect.common.api.Storage.Action;
import com.fenlerel.connect.common.api.Storage.ActionType;
import com.fenlerel.connect.common.api.Storage.ActionsBatch;
import com.fenlerel.connect.common.beans.AccountData;
import com.fenlerel.libfilemng.entry.SyncEntry;
import com.fenlerel.login.LoginPreferences.LoginPreferencesImpl;
import com.fenlerel.login.LoginPreferences.PreferenceEditor;
import com.fenlerel.login.LoginPreferences.TimestampedEntry;
import com.fenlerel.prefs.PreferenceStore;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class ConnectDataSync extends LoginPreferencesImpl {
	/**
	 * Static, so one flag covers every instance; sync sets it before the fetch, and the fetch
	 * callback clears it first, whether or not the call succeeded.
	 */
	private static boolean syncing = false;

	public static void setSyncing(boolean isSyncing) {
		ConnectDataSync.syncing = isSyncing;
	}

	public static boolean isSyncing() {
		return ConnectDataSync.syncing;
	}

	/**
	 * The user whose storage is used; when null, sync logs and returns and sendActions sends
	 * nothing, so edits stay local.
	 */
	ConnectUser connection;

	private ConnectManager connectData;

	public ConnectDataSync(ConnectManager connectData) {
		this(connectData, connectData.getCurrentUser(), connectData.getAccountId());
	}

	public ConnectDataSync(ConnectManager connectData, ConnectUser connection2, String prefFileKey) {
		super(ConnectManager.getAppContext(), prefFileKey);
		this.connectData = connectData;
		connection = connection2;
	}

	/**
	 * On success with a timestamp, each key is rewritten at that server time through a non-sending
	 * editor, so nothing is queued again. A remove action carries null data, which that editor
	 * skips when the key is already gone.
	 */
	private void sendActions(final List<Action> actions) {
		if (connection != null) {
			log("will send actions to server", actions);
			sendBatch(actions).executeWithCallback(new ResultCallback2<Long>() {
				@Override
				public void onResult(Result2<Long> result) {
					log("batch update result: ", result.isSuccess());
					if (result.isSuccess() && result.value != null) {
						log("updateTimestamps", result.value);
						ActionEditor editor = new ActionEditor(false);
						for (Action action : actions) {
							editor.putStringWithTime(action.getKey(), action.getData(), result.value);
						}
						editor.apply();
					}
				}

				@Override
				public boolean shouldRetry() {
					return true;
				}
			});
		}
	}

	/**
	 * Editors handed to callers send their changes to the server on apply, when sync is enabled.
	 */
	@Override
	public final PreferenceEditor edit() {
		return new ActionEditor(true);
	}

	/**
	 * The later update time wins for each key in either list, and equal times change nothing.
	 * Example: client 100 against server 200 stores the server value locally; client 300 against
	 * server 200 queues a set for the server.
	 */
	public final void mergeServerAccounts(List<AccountData> dataList) {
		if (dataList == null) {
			log("server values are null");
		} else {
			log("server values are ", dataList.size());
			// add all data from client
			Set<String> keys = keys();
			List<AccountData> clientList = new ArrayList<AccountData>();
			for (String key : keys) {
				TimestampedEntry entry = getEntry(key);
				clientList.add(new AccountData(key, entry.getValue(), entry.getUpdated()));
			}

			Map<String, AccountData> serverMap = AccountData.convertToMap(dataList);
			Map<String, AccountData> clientMap = AccountData.convertToMap(clientList);

			log("items found on server:", serverMap.keySet());
			log("items found on client:", clientMap.keySet());

			Set<String> allKeys = new HashSet<String>();
			allKeys.addAll(serverMap.keySet());
			allKeys.addAll(clientMap.keySet());

			// changes to apply on client, will take directly the timestamp from
			// server
			PreferenceEditor clientEditor = new ActionEditor(false);

			// changes to apply on server
			List<Action> serverActions = new ArrayList<Action>();

			// items changed, listeners must be notified
			Set<String> changedKeys = new HashSet<String>();

			for (String key : allKeys) {
				AccountData clientItem = clientMap.get(key);
				AccountData serverItem = serverMap.get(key);
				if (clientItem == null && serverItem == null) {
					continue;
				}
				// A missing server item forces a push and a missing client item forces a pull, so
				// exactly one flag is true for a one-sided key.
				boolean updateOnServer = serverItem == null
						|| (clientItem != null && serverItem.getUpdated().getTime() < clientItem.getUpdated().getTime());
				boolean updateOnClient = clientItem == null
						|| (serverItem != null && clientItem.getUpdated().getTime() < serverItem.getUpdated().getTime());
				log("sync", key,
						"updateOnServer", updateOnServer,
						"updateOnClient", updateOnClient);

				if (updateOnServer) {
					serverActions.add(new Action(clientItem.getKey(), clientItem.getValue(), ActionType.set));
				}

				if (updateOnClient) {
					// The server's own timestamp is stored, not the local clock, so the next merge
					// sees both sides equal and leaves this key alone.
					clientEditor.putStringWithTime(serverItem.getKey(), serverItem.getValue(), serverItem.getUpdated().getTime());
					// The key counts as changed whenever the server side wins, even if the stored
					// value was already equal.
					changedKeys.add(serverItem.getKey());
				}

			}

			// apply changes
			if (!serverActions.isEmpty()) {
				sendActions(serverActions);
			}
			// Applied on a non-sending editor, so values taken from the server are not queued back
			// to it.
			clientEditor.apply();

			log("changed values are", changedKeys);
			log("values changed after sync", changedKeys);
			if (!changedKeys.isEmpty()) {
				connectData.notifyListeners(ConnectEvent.Type.dataChanged, changedKeys);
			}

		}
	}

	/**
	 * With force set, the caller gets feedback: a sync broadcast after a failed fetch or any
	 * successful one, and an error toast when the fetch fails or returns no list.
	 */
	@Override
	public final void sync(final boolean force) {
		log("connect data sync ...");
		if (connection == null) {
			log("no user found - will not sync data");
		} else {
			log("start remote sync call");
			ConnectDataSync.syncing = true;
			final ApiCall<List<AccountData>> call = fetchServerAccounts();
			call.executeWithCallback(new ResultCallback2<List<AccountData>>() {
				@Override
				public void onResult(Result2<List<AccountData>> result) {
					ConnectDataSync.setSyncing(false);

					log("remote call finished", result.isSuccess());
					if (!result.isSuccess()) {
						log("data fetch failed.");
						if (force) {
							BaseApplication.get().sendBroadcast
									(new Intent(SyncEntry.getSyncBroadcastAction()));
							Toast.makeText
								(BaseApplication.get(), BaseApplication
								.get().getString(R.string.activation_error), Toast
								.LENGTH_SHORT).show();
						}
					} else {
						List<AccountData> accounts = result.value;
						mergeServerAccounts(accounts);

						if (null == accounts) {
							if (force) {
								Toast.makeText
									(BaseApplication
									.get(), BaseApplication
									.get
									().getString(R.string
									.activation_error), Toast
									.LENGTH_SHORT).show();
							}
						} else {
							// remember the time of the last successful sync
							PreferenceStore store = PreferenceStore.getStore("lastSyncPreference");
							// The last-sync time is stored per account through the preference
							// content provider, and only when the server returned a list.
							String prefKey = "lastPreferenceKey" + connectData.getAccountId();
							long currentTimeMillis = System.currentTimeMillis();
							ContentValues values = new ContentValues();
							values.put(prefKey, Long.valueOf(currentTimeMillis));
							BaseApplication.get().getContentResolver()
									.insert(PreferenceStore.getUri(store.storeName, "key", "type"), values);
						}

						if (force) {
							BaseApplication.get().sendBroadcast
									(new Intent(SyncEntry.getSyncBroadcastAction()));
						}
					}
				}

				@Override
				public boolean shouldRetry() {
					return true;
				}
			});
		}
	}

	/**
	 * Default batch and fetch calls go through the user's storage actions; subclasses may replace
	 * both.
	 */
	protected ApiCall<Long> sendBatch(List<Action> actions) {
		return connection.getStorageActions().updateActions(actions);
	}

	protected ApiCall<List<AccountData>> fetchServerAccounts() {
		return connection.getStorageActions().loadAccounts();
	}

	/**
	 * Editor that records each effective set or remove as an Action while writing locally;
	 * sendToServer decides whether apply sends them.
	 */
	private final class ActionEditor extends PreferenceEditorImpl {
		private boolean changed;
		private List<Action> actions = new ArrayList<Action>();
		private boolean sendToServer;

		public ActionEditor(boolean sendToServer) {
			this.sendToServer = sendToServer;
		}

		@Override
		public final PreferenceEditor remove(String key) {
			// A remove is queued even when the key holds no value.
			actions.add(new Action(key, null, ActionType.remove));
			changed = true;

			return super.remove(key);
		}

		@Override
		public final PreferenceEditor putStringWithTime(String key, String value, long time) {
			TimestampedValue currentEntry = getEntry(key);
			String currentValue = currentEntry == null ? null : currentEntry.value;
			// An entry is written and queued only when the new value differs from the stored one,
			// null counting as a value. Writing null over nothing does nothing. Writing an equal
			// value queues nothing; a non-sending editor still stores its new timestamp.
			if (currentValue != null || value != null) {
				if (currentValue == null || value == null || !currentValue.equals(value)) {
					actions.add(new Action(key, value, ActionType.set));
					changed = true;

					return super.putStringWithTime(key, value, time);
				}
				if (!sendToServer) {
					return super.putStringWithTime(key, value, time);
				}
			}

			return this;
		}

		@Override
		public final void apply() {
			// The local write is applied before any send. The batch goes out only if something
			// changed, this editor sends, and sync is enabled.
			super.apply();

			if (changed) {
				if (sendToServer && ConnectManager.isSyncEnabled()) {
					sendActions(actions);
				}
			}
		}
	}

	public static final class PlainSync extends ConnectDataSync {
		public PlainSync(ConnectManager connectData) {
			super(connectData);
		}

		/**
		 * The byte argument is not read; the instance gets a null user and key, so sync and sends
		 * do nothing.
		 */
		public PlainSync(ConnectManager connectData, byte unused) {
			super(connectData, null, null);
		}

		@Override
		protected final ApiCall<Long> sendBatch(List<Action> actions) {
			return connection.getStorageActions().updateActions(actions);
		}

		@Override
		protected final ApiCall<List<AccountData>> fetchServerAccounts() {
			return connection.getStorageActions().loadAccounts();
		}
	}

	public static final class CommonStorageSync extends ConnectDataSync {
		public CommonStorageSync(ConnectManager connectData, ConnectUser connection2, String prefFileKey) {
			super(connectData, connection2, prefFileKey);
		}

		@Override
		protected final ApiCall<Long> sendBatch(List<Action> actions) {
			// Issues the common-storage batch update, then returns the client's last call as this
			// method's ApiCall, relying on that update being the last call made.
			ConnectUser.StorageAccess access = connection.getStorageActions();
			ConnectUser client = access.user;
			ConnectUser.getStorage(access.user).batchUpdateCommon(new ActionsBatch(actions));
			return client.client.getLastCall();
		}

		@Override
		protected final ApiCall<List<AccountData>> fetchServerAccounts() {
			ConnectUser.StorageAccess access = connection.getStorageActions();
			ConnectUser client = access.user;
			// Same pattern for loading: batchLoadCommon is invoked with null, and the call it
			// leaves on the client is returned.
			ConnectUser.getStorage(access.user).batchLoadCommon(null);
			return client.client.getLastCall();
		}
	}
}
