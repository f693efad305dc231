/*
 * Carries out the app's side of one ConnectEvent, choosing the branch from the ordinal of the
 * event type. On sign-in it records the login in tags and preferences, may notify the login
 * service, broadcasts the account change and saves chats metadata. On account removal it wipes
 * caches, per-account and listed preferences, thumbnails, the account's file entries, offline
 * files and backup state, then broadcasts and resyncs. The other handled types call syncLocalData
 * on the manager's config, and two of them also send a local broadcast carrying the event data.
 * The config is cast to AccountFeatures or DataSyncTask per branch, so it must implement whichever
 * type its branch casts to.
 */
package app.connect.api;

import com.fenlerel.connect.client.auth.AccountManagerUtilsKt;

import connect.login.ConnectManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Pair;

import androidx.preference.PreferenceManager;

import app.accounts.files.FileEntry;
import app.backup.FileOps;
import app.chat.ChatHelper;
import app.chat.contactsearch.ContactPhotoLoader;
import connect.login.BooleanFlag;
import connect.login.ConnectMarker;
import connect.login.ConnectUser;
import app.core2.BaseApplication;
import app.core2.SharedServices;
import app.files.FileUtils;
import app.files.FileUtils2;
import app.files.offline.OfflineFileHelper;
import app.helpers.AppHelpers;
import app.login.AccountFeatures;
import app.login.DataSyncTask;
import app.login.LoginUtils;
import app.tags.TagManager;
import app.tempfolder.TempFolderBase;
import app.tempfolder.TempFolderFactory;

import com.fenlerel.android.ui.Debug;
import com.fenlerel.connect.BroadcastHelper;
import com.fenlerel.connect.client.connect.ConnectEvent;

import java.io.File;
import java.util.ArrayList;
import java.util.Objects;
import java.util.Set;

/**
 * Holds the manager and event given to the constructor; run reads them once and dispatches on the
 * event.
 */
public final class AccountEventTask implements Runnable {
    public final ConnectManager owner;
    public final ConnectEvent event;

    @Override
    public final void run() {
        ConnectManager connectManager = this.owner;
        ConnectEvent connectEvent = this.event;
        Objects.requireNonNull(connectManager);
        // Dispatch keys on the enum ordinal, so the cases follow the declaration order of the
        // event type's constants; ordinal 5 and anything above 6 reach default and do nothing.
        switch (connectEvent.type.ordinal()) {
            case 0:
                ConnectMarker loginMarker = connectEvent.details;
                // Only null-checks the config, but the cast means a config that is not an
                // AccountFeatures throws ClassCastException before any sign-in work runs.
                Objects.requireNonNull((AccountFeatures) connectManager.config);
                TagManager.pushBoolean("loggedInMSConnect ", Boolean.TRUE);
                // Recorded for ILogin.isFirstLogin: an account has signed in on this device.
                AccountManagerUtilsKt.putBooleanPref("com.fenlerel.connect.client.connect.d", "signedInOnce", true);
                Pair<String, String> loginPair = ChatHelper.lastPair;
                if (BooleanFlag.matchesEnabled(loginMarker)) {
                    BaseApplication.getLoginService().onLoggedIn(true);
                }
                // Listeners are broadcast to before the chats metadata is saved.
                LoginUtils.sendAccountChangedBroadcast(null, loginMarker);
                ((AccountFeatures) connectManager.config).saveChatsMeta();
                return;
            case 1:
                // Account removed: wipe caches, preferences and locally stored account data
                String lastLoggedCloudEmail;
                // The removed account's id comes from data: a ConnectUser gives getAccountId4(), a
                // String is used as is, and anything else, null included, gives null, which skips
                // the id-specific deletions below.
                Object eventData = connectEvent.data;
                if (eventData instanceof ConnectUser) {
                    lastLoggedCloudEmail = ((ConnectUser) eventData).getAccountId4();
                }
                else if (eventData instanceof String) {
                    lastLoggedCloudEmail = (String) eventData;
                }
                else {
                    lastLoggedCloudEmail = null;
                }
                ConnectMarker connectMarker = connectEvent.details;
                // If details is not a BooleanFlag, according to the result of Debug.check, a
                // BooleanFlag(false) takes its place for the matchesEnabled check and the
                // broadcast at the end.
                boolean check = Debug.check(connectMarker instanceof BooleanFlag);
                BooleanFlag booleanFlag = check ? (BooleanFlag) connectMarker : new BooleanFlag(false);
                Objects.requireNonNull((AccountFeatures) connectManager.config);
                File file = null;
                // Errors while looking up the cache dirs are swallowed and a null dir is skipped,
                // so the wipe continues when external storage is unavailable.
                try {
                    file = BaseApplication.get().getExternalCacheDir();
                }
                catch (Exception e) {}
                if (file != null) {
                    FileUtils.deleteRecursively(file);
                }
                File cacheDir = null;
                try {
                    cacheDir = BaseApplication.get().getCacheDir();
                }
                catch (Exception e) {}
                if (cacheDir != null) {
                    FileUtils.deleteRecursively(cacheDir);
                }
                // Builds <parent of files dir>/shared_prefs, where Android keeps preference XML
                // files, and makes sure it and its _tfp_gd subfolder exist before per-account
                // files are deleted from it.
                File tempDir = new File(AppHelpers.appendTwo(AppHelpers.newBuilder(BaseApplication.get().getFilesDir().getParent()), File.separator, "shared_prefs"));
                tempDir.mkdirs();
                new File(tempDir, "_tfp_gd").mkdirs();
                if (!TextUtils.isEmpty(lastLoggedCloudEmail)) {
                    // Clearing through the editor also empties Android's in-memory
                    // SharedPreferences for that name, which deleting only the .xml and .bak files
                    // would leave populated.
                    BaseApplication.get().getSharedPreferences(lastLoggedCloudEmail, Context.MODE_PRIVATE).edit().clear().commit();
                    StringBuilder sb = new StringBuilder();
                    sb.append(lastLoggedCloudEmail);
                    sb.append(".xml");
                    File xmlFile = new File(tempDir, sb.toString());
                    xmlFile.delete();
                    Debug.check(!xmlFile.exists());
                    sb = new StringBuilder();
                    sb.append(lastLoggedCloudEmail);
                    sb.append(".bak");
                    File bakFile = new File(tempDir, sb.toString());
                    bakFile.delete();
                    Debug.check(!bakFile.exists());
                }
                // personal_shared_prefs_list stores preference names as its keys; each named
                // preference is cleared, then the list itself is cleared.
                SharedPreferences prefsList = BaseApplication.get().getSharedPreferences("personal_shared_prefs_list", Context.MODE_PRIVATE);
                for (String prefsName : prefsList.getAll().keySet()) {
                    SharedPreferences prefs = BaseApplication.get().getSharedPreferences(prefsName, Context.MODE_PRIVATE);
                    prefs.edit().clear().commit();
                }
                prefsList.edit().clear().commit();
                Objects.requireNonNull(SharedServices.storageLocation);
                if (!TextUtils.isEmpty(lastLoggedCloudEmail)) {
                    try {
                        String path = FileUtils2.androidDir;
                        File filesDir = BaseApplication.get().getFilesDir();
                        // Deletes filesDir/thumbs/<account id>; any Throwable is ignored so that a
                        // failure here does not stop the rest of the wipe.
                        File thumbsDir = new File(filesDir, "thumbs/");
                        File missingFile = new File(thumbsDir, lastLoggedCloudEmail);
                        FileUtils.deleteRecursively(missingFile);
                    }
                    catch (Throwable th) {}
                }
                // The URI is accountUri with its authority replaced by dorleria and the account id
                // appended as a path segment.
                FileOps.accountBridge.deleteAccount(FileEntry.accountUri.buildUpon().authority("dorleria").appendPath(lastLoggedCloudEmail).build());
                ContactPhotoLoader.getInstance();
                TempFolderBase tempFolderBase = TempFolderFactory.create(OfflineFileHelper.buildFilesPath(lastLoggedCloudEmail, "available_offline_files_"));
                // listFiles returns null when the root is missing or not a directory, which skips
                // the per-child deletion; the root itself is deleted afterwards in either case.
                File[] listFiles = tempFolderBase.root.listFiles();
                if (listFiles != null) {
                    for (File child : listFiles) {
                        FileUtils.deleteRecursively(child);
                    }
                    tempFolderBase.tempDir.mkdirs();
                }
                FileUtils.deleteRecursively(tempFolderBase.root);
                Debug.check(!tempFolderBase.root.exists());
                FileOps.accountBridge.deleteAllCachedEntryData();
                FileOps.getBackupOps2().resetBackup();
                // Default preferences are cleared with apply, which writes asynchronously, unlike
                // the commit calls above.
                SharedPreferences defaultPrefs = PreferenceManager.getDefaultSharedPreferences(BaseApplication.get());
                if (defaultPrefs != null) {
                    defaultPrefs.edit().clear().apply();
                }
                TagManager.pushBoolean("loggedInMSConnect ", Boolean.FALSE);
                Pair<String, String> logoutPair = ChatHelper.lastPair;
                if (BooleanFlag.matchesEnabled(booleanFlag)) {
                    BaseApplication.getLoginService().setEnabled(true);
                }
                // Listeners get the removed account id, possibly null, only after all local data
                // has been wiped.
                LoginUtils.sendAccountChangedBroadcast(lastLoggedCloudEmail, booleanFlag);
                ((DataSyncTask) connectManager.config).syncLocalData();
                return;
            // Ordinals 2 and 3 only resync local data.
            case 2:
            case 3:
                ((DataSyncTask) connectManager.config).syncLocalData();
                return;
            case 4:
                ((DataSyncTask) connectManager.config).syncLocalData();
                ArrayList<String> arrayList = null;
                // If data is null or not a Set, the failure is logged and arrayList stays null, so
                // the broadcast still goes out with a null CHANGED_KEYS extra.
                try {
                    Set<String> set = (Set<String>) connectEvent.data;
                    arrayList = new ArrayList<>(set);
                } catch (Throwable ex) {
                    Debug.logException(ex);
                }
                Intent intent = new Intent("com.fenlerel.login.ACCOUNT_DATA_CHANGED").putStringArrayListExtra("com.fenlerel.login.CHANGED_KEYS", arrayList);
                BroadcastHelper.broadcastManager.sendBroadcast(intent);
                return;
            case 6:
                ((DataSyncTask) connectManager.config).syncLocalData();
                // LOGIN_KEY carries data cast to String; data that is not a String throws
                // ClassCastException here, after the sync has already run.
                Intent syncCompleteIntent = new Intent("com.fenlerel.login.LOGIN_SYNC_COMPLETE").putExtra("com.fenlerel.login.LOGIN_KEY", (String) connectEvent.data);
                BroadcastHelper.broadcastManager.sendBroadcast(syncCompleteIntent);
                return;
            default:
                return;
        }
    }

    /**
     * Stores both references as given; only the manager is null-checked, and that happens in run.
     */
    public AccountEventTask(ConnectManager owner, ConnectEvent event) {
        this.owner = owner;
        this.event = event;
    }
}
