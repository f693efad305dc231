package com.fenlerel.office;

import app.about.ui.upload.UploadResultListener;
import app.dorleria.actions.UploadFileTask;
import com.fenlerel.office.util.DialogUtils;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fenlerel.android.ui.Debug;
import com.fenlerel.connect.common.api.Files;
import com.fenlerel.connect.common.files.FileId;
import com.fenlerel.connect.common.files.FileInfo;
import com.fenlerel.connect.common.files.RecentFile;
import com.fenlerel.connect.common.files.Revision;
import com.fenlerel.connect.common.files.StreamCreateResponse;
import com.fenlerel.dorleria.DorleRiaListEntry;
import com.fenlerel.dorleria.DorleRiaListVersionEntry;
import com.fenlerel.filemano.R;
import com.fenlerel.libfilemng.entry.PendingUploadEntry;
import com.fenlerel.libfilemng.fragment.LocationInfo;
import com.fenlerel.libfilemng.fragment.base.BasicDirFragment;
import com.fenlerel.office.onlineDocs.AccountFilesFragment;
import com.fenlerel.office.onlineDocs.AccountType;
import com.fenlerel.office.onlineDocs.NoAccountException;
import com.fenlerel.office.onlineDocs.accounts.BaseAccount;
import com.fenlerel.office.onlineDocs.accounts.DorleRiaAccount;
import com.fenlerel.updatemanager.DirUpdateManager;

import app.about.AccountFileService;
import app.tasks.BgThread;
import app.files.FileUtils2;
import app.backup.UriOps;
import app.about.util.MimeUtils;
import app.cloud.listing.AccountRootEntry;
import app.cloud.listing.CloudUris;
import app.about.BackupOps;
import app.about.BaseMarker;
import app.about.CloudFileOps;
import app.accounts.files.FileEntry;
import app.backup.FileBrowserActivity;
import app.core2.BaseApplication;
import app.errors.ErrorUtils;
import app.files.Marker;
import files.StreamCallback;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The cloud account service installed as UriOps.accountService: the saved accounts (kept
 * serialized in preferences), adding and removing them, and the account operations the file
 * browser asks for through the account bridge. Operations of the vendor drive's offline files and
 * recents that no account handles keep the AccountFileService defaults in CloudFileOps.
 */
public class AccountMethods implements AccountFileService {

    /**
     * Holder for the service functions' shared state; the functions only read the reference.
     */
    public static final class Hooks {
        Hooks() {
        }
    }

    public static final Hooks hooks = new Hooks();

    static final String PREFS = "cloud_accounts";
    static final String KEY_ACCOUNTS = "accounts";

    private static volatile AccountMethods instance;

    @NonNull
    public static AccountMethods get() {
        AccountMethods i = instance;
        if (i == null) {
            synchronized (AccountMethods.class) {
                i = instance;
                if (i == null)
                    instance = i = new AccountMethods();
            }
        }
        return i;
    }

    @Nullable
    private List<BaseAccount> accounts;
    /**
     * The signed-in user's vendor drive, one per user so that its client stays the one lock.
     */
    @Nullable
    private DorleRiaAccount dorleRia;
    private final CopyOnWriteArrayList<AccountListener> listeners = new CopyOnWriteArrayList<>();
    /**
     * Accounts whose sign-in the user gave up; no sign-in screen opens for them by itself.
     */
    private final Set<Uri> abortedLogins = Collections.newSetFromMap(new ConcurrentHashMap<>());

    protected AccountMethods() {
    }

    private SharedPreferences prefs() {
        return BaseApplication.get().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    @NonNull
    private synchronized List<BaseAccount> accounts() {
        if (accounts == null) {
            String s = prefs().getString(KEY_ACCOUNTS, null);
            accounts = new ArrayList<>(s != null ? ErrorUtils.deserializeAccounts(s) : new ArrayList<>());
        }
        return accounts;
    }

    private synchronized void persist() {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            for (BaseAccount a : accounts())
                out.writeObject(a);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        prefs().edit().putString(KEY_ACCOUNTS, Base64.encodeToString(bytes.toByteArray(), Base64.DEFAULT)).apply();
    }

    /**
     * The saved accounts, in the order they were added.
     */
    @NonNull
    public synchronized List<BaseAccount> getAccounts() {
        return new ArrayList<>(accounts());
    }

    /**
     * The saved account that uri is in (its type and first path segment); null when none is.
     */
    @Nullable
    public synchronized BaseAccount findAccount(@Nullable Uri uri) {
        if (uri == null || !"account".equals(uri.getScheme()))
            return null;
        AccountType type = AccountType.fromUri(uri);
        List<String> segs = uri.getPathSegments();
        if (type == null || segs.isEmpty())
            return null;
        String name = segs.get(0);
        for (BaseAccount a : accounts()) {
            if (a.getType() == type && name.equals(a.getName()))
                return a;
        }
        // The vendor drive is no saved account: it is the signed-in user's.
        if (type == AccountType.DorleRia && name.equals(BaseApplication.getLoginService().getUserId())) {
            if (dorleRia == null || !name.equals(dorleRia.getName()))
                dorleRia = DorleRiaAccount.create(name);
            return dorleRia;
        }
        return null;
    }

    /**
     * Saves the account: it replaces a saved one with the same uri, or is added.
     */
    public synchronized void save(@NonNull BaseAccount account) {
        List<BaseAccount> list = accounts();
        int i = list.indexOf(account);
        if (i >= 0)
            list.set(i, account);
        else
            list.add(account);
        persist();
    }

    /**
     * A signed-in account: it is saved and the listeners told, on the main thread.
     */
    public void handleAddAccount(@NonNull BaseAccount account) {
        handleAddAcount(account, true);
    }

    public void handleAddAcount(@NonNull BaseAccount account) {
        handleAddAcount(account, true);
    }

    /**
     * As handleAddAccount; without saveAccount the account is only announced. Returns the account.
     */
    @NonNull
    public BaseAccount handleAddAcount(@NonNull BaseAccount account, boolean saveAccount) {
        if (account.getName() == null)
            throw new NoAccountException();
        if (saveAccount)
            save(account);
        abortedLogins.remove(account.toUri());
        BaseApplication.mainHandler.post(() -> {
            for (AccountListener l : listeners)
                l.onAccountAdded(account);
            DirUpdateManager.broadcastUpdate(FileEntry.remoteFilesUri);
        });
        return account;
    }

    @Override
    public boolean accountExist(Uri acctUri) {
        return findAccount(acctUri) != null;
    }

    @Override
    public boolean deleteAccount(Uri uri) {
        boolean removed;
        synchronized (this) {
            BaseAccount a = findAccount(uri);
            removed = a != null && accounts().remove(a);
            if (removed)
                persist();
        }
        if (removed)
            DirUpdateManager.broadcastUpdate(FileEntry.remoteFilesUri);
        return removed;
    }

    @Override
    public void clearPersistedAccountListCache() {
        synchronized (this) {
            accounts = null;
        }
    }

    @Override
    public void replaceGlobalNewAccountListener(@NonNull AccountListener l) {
        listeners.clear();
        listeners.add(l);
    }

    @Override
    public void removeGlobalNewAccountListener(@NonNull AccountListener l) {
        listeners.remove(l);
    }

    @Override
    public void removeFromAbortedLogins(Uri uri) {
        abortedLogins.remove(uri);
    }

    /**
     * Marks the account's sign-in as given up by the user.
     */
    public void addToAbortedLogins(@NonNull Uri accountUri) {
        abortedLogins.add(accountUri);
    }

    public boolean isLoginAborted(@NonNull Uri accountUri) {
        return abortedLogins.contains(accountUri);
    }

    @Override
    public BasicDirFragment createAccountsListFragment() {
        return AccountFilesFragment.newInstance(FileEntry.remoteFilesUri);
    }

    @Override
    public BasicDirFragment createAccountFilesFragment(Uri acctUri) {
        return AccountFilesFragment.newInstance(acctUri);
    }

    @Override
    public Object findAccountImpl(Uri source) {
        return findAccount(source);
    }

    /**
     * The folder's entries. The account uri with no account name lists the saved accounts of
     * that type; the uri of an unknown account throws NoAccountException.
     */
    @Override
    public Object[] enumAccountImpl(Uri acctUri, boolean useCache) throws Throwable {
        BaseAccount account = findAccount(acctUri);
        AccountType rootType = account == null && acctUri != null && "account".equals(acctUri.getScheme())
                && acctUri.getPathSegments().isEmpty() ? AccountType.fromUri(acctUri) : null;
        if (rootType != null) {
            ArrayList<Object> rows = new ArrayList<>();
            for (BaseAccount a : getAccounts()) {
                if (a.getType() == rootType)
                    rows.add(new AccountRootEntry(a));
            }
            return rows.toArray();
        }
        if (account == null)
            throw new NoAccountException();
        return account.listFolder(acctUri, useCache);
    }

    /**
     * The account rows; withDrive (the root list, sync, the libraries) puts the signed-in user's drive first. The
     * drawer and home, which show the drive on their own, leave it out.
     */
    @Override
    public void enumAccountsImpl(ArrayList<Object> dest, boolean withDrive) {
        Object drive = withDrive ? getCurrentDorleRiaAccount() : null;
        if (drive != null)
            dest.add(drive);
        for (BaseAccount a : getAccounts())
            dest.add(new AccountRootEntry(a));
    }

    @Override
    public Object createEntryForUriImpl(Uri uri) {
        BaseAccount account = findAccount(uri);
        if (account == null)
            return null;
        try {
            return account.getEntry(uri);
        } catch (RuntimeException e) {
            throw e;
        } catch (Throwable t) {
            return null;
        }
    }

    @Override
    public Object createNewFolderSyncImpl(Uri uri, BaseAccount acc, String newName) throws Exception {
        BaseAccount account = acc != null ? acc : findAccount(uri);
        if (account == null)
            throw new NoAccountException();
        try {
            return account.createFolder(uri, newName);
        } catch (Exception e) {
            throw e;
        } catch (Throwable t) {
            throw new IOException(t);
        }
    }

    @Override
    public Object createNewFolderSyncImpl(Uri parentUri, String newName) throws Exception {
        return createNewFolderSyncImpl(parentUri, null, newName);
    }

    /**
     * Uploads fileToUpload as targetName into the folder accountUri names.
     */
    @Override
    public Object uploadStreamImpl(Object acct, Uri accountUri, String targetName, InputStream fileToUpload,
                                   String mimeType, String eTag, long size, Files.DeduplicateStrategy autoRename,
                                   String parentKey, String name, Date modified) throws Exception {
        BaseAccount account = acct instanceof BaseAccount ? (BaseAccount) acct : findAccount(accountUri);
        if (account == null)
            throw new NoAccountException();
        try {
            return account.uploadStream(accountUri, targetName, fileToUpload, mimeType, size);
        } catch (Exception e) {
            throw e;
        } catch (Throwable t) {
            throw new IOException(t);
        }
    }

    /**
     * The content of the account file uri names.
     */
    @Override
    public InputStream openInputStream(Uri uri, String mimeType) throws IOException {
        BaseAccount account = findAccount(uri);
        if (account == null)
            throw new NoAccountException();
        FileEntry entry;
        try {
            entry = account.getEntry(uri);
        } catch (IOException | RuntimeException e) {
            throw e;
        } catch (Throwable t) {
            throw new IOException(t);
        }
        if (entry == null)
            throw new java.io.FileNotFoundException(uri.toString());
        try {
            return entry.openContent();
        } catch (IOException | RuntimeException e) {
            throw e;
        } catch (Throwable t) {
            throw new IOException(t);
        }
    }

    /**
     * Account folders take writes; the vendor drive's virtual folders do not.
     */
    @Override
    public boolean writeSupported(Uri destUri) {
        if (destUri == null || !"account".equals(destUri.getScheme()))
            return false;
        if (AccountType.fromUri(destUri) == AccountType.DorleRia)
            return !app.cloud.listing.CloudUris.isRecentFiles(destUri) && !app.cloud.listing.CloudUris.isSharedUri(destUri);
        return findAccount(destUri) != null;
    }

    @Override
    public Object getCurrentDorleRiaAccount() {
        String id = BaseApplication.getLoginService().getUserId();
        BaseAccount account = id != null ? findAccount(app.cloud.listing.CloudUris.buildRootUri(id)) : null;
        if (account == null)
            return null;
        // the drive's row is named as the app names the drive, not by the user's id
        AccountRootEntry drive = new AccountRootEntry(account);
        drive.name = BaseApplication.get().getString(R.string.fenlerel_cloud_title);
        return drive;
    }

    // ---- the vendor drive's offline files, recents and uploads: the AccountFileService defaults ----

    @Override
    public void setRecentInfo(long dateMs, RecentFile.Type type, @NonNull String key) {
        CloudFileOps.setRecentInfo(this, dateMs, type, key);
    }

    @Override
    public void updateWaitingStatus(Uri uri, boolean isWaiting) {
        CloudFileOps.updateWaitingStatus(this, uri, isWaiting);
    }

    @Override
    public boolean isAvailableOffline(Uri uri) {
        return CloudFileOps.isAvailableOffline(this, uri);
    }

    @Override
    public BackupOps getBackupOps() {
        // The backup job of the app's drive; CloudFileOps.getBackupOps is the do-nothing form for
        // accounts without backup.
        return app.about.BackupManager.INSTANCE;
    }

    @Override
    public List<FileEntry> getOfflineFiles() {
        return CloudFileOps.getOfflineFiles(this);
    }

    @Override
    public List<LocationInfo> getLocationInfo(Uri oneDriveUri) {
        // the account's name (the vendor drive's, as the drawer names it), then each folder of the path (a segment's '*' suffix is its id)
        ArrayList<LocationInfo> result = new ArrayList<>();
        BaseAccount account = findAccount(oneDriveUri);
        Uri.Builder b = oneDriveUri.buildUpon().path(null);
        List<String> segs = oneDriveUri.getPathSegments();
        for (int i = 0; i < segs.size(); i++) {
            b.appendPath(segs.get(i));
            String seg = segs.get(i);
            int star = seg.lastIndexOf('*');
            String name = i == 0 && account instanceof DorleRiaAccount ? BaseApplication.get().getString(R.string.fenlerel_cloud_title)
                    : i == 0 && account != null ? account.getName() : star < 0 ? seg : seg.substring(0, star);
            result.add(new LocationInfo(name, b.build()));
        }
        return result;
    }

    @Override
    public int updateAvailableOffline(Uri uri, String etag) {
        return CloudFileOps.updateAvailableOffline(this, uri, etag);
    }

    @Override
    public void removeFileAvailableOffline(Uri uri, int status, String etag) {
        CloudFileOps.removeFileAvailableOffline(this, uri, status, etag);
    }

    @Override
    public void setAvailableOfflineFiles(List<FileEntry> entries) {
        CloudFileOps.setAvailableOfflineFiles(this, entries);
    }

    @Override
    public boolean setThumbnail(Uri uri, InputStream inputStream, String path, long size, String etag) throws IOException {
        return CloudFileOps.setThumbnail(this, uri, inputStream, path, size, etag);
    }

    @Override
    public List<FileEntry> getOfflineCachedRecents() {
        return CloudFileOps.getOfflineCachedRecents(this);
    }

    @Override
    public Object[] getCachedEntries(@NonNull Uri uri, @NonNull String... keys) {
        return CloudFileOps.getCachedEntries(this, uri, keys);
    }

    @Override
    public FileEntry getNonCreatedEntry(PendingUploadEntry entry, Uri loadedUri) {
        return CloudFileOps.getNonCreatedEntry(this, entry, loadedUri);
    }

    @Override
    public void setNeedRecentInfoUpdateFromServer(@NonNull String key, int serverId) {
        CloudFileOps.setNeedRecentInfoUpdateFromServer(this, key, serverId);
    }

    @Override
    public void uploadFile(Uri cloudUri, BaseMarker rootMarker, File sourceFile, String targetName,
                           Files.DeduplicateStrategy autoRename, boolean unbind) {
        // cloudUri names the file: its bytes become sourceFile's, in the background; the folder is then shown anew.
        BaseAccount account = findAccount(cloudUri);
        Uri parent = UriOps.getParentUri(cloudUri);
        if (account == null || parent == null)
            return;
        new BgThread(() -> {
            try (InputStream in = new FileInputStream(sourceFile)) {
                account.uploadStream(parent, targetName, in, MimeUtils.getMimeType(FileUtils2.getFileExtension(targetName)), sourceFile.length());
                DirUpdateManager.broadcastUpdate(parent);
            } catch (Throwable t) {
                Debug.reportNonFatal(t, "upload " + cloudUri);
            }
        }).start();
    }

    /**
     * Uploads source into the vendor drive of root at path (folders, then the file's name, as
     * "Chat files/a.txt"), making the folders that are missing, in the background; the task
     * returned is what the sender cancels. The stream is created under sessionId, so a restarted
     * upload reuses it; keepVersion writes a new version of a same-named file. Failure goes to the
     * listener. uploadParams and streamParams are not sent: nothing fills them.
     */
    @Override
    public Marker uploadFileToDorleRia(Uri source, Uri root, String path, UploadResultListener listener,
                                       StreamCallback streamCallback, String mimeType,
                                       Files.DeduplicateStrategy strategy, String sessionId, java.util.Map<String, String> uploadParams,
                                       @Nullable Uri destination, boolean keepVersion, java.util.Map<String, String> streamParams,
                                       StreamCreateResponse streamResponse) {
        String accountId = CloudUris.getRootSegment(root);
        Uri.Builder target = root.buildUpon();
        String name = null;
        for (String part : path.split("/")) {
            if (!part.isEmpty()) {
                target.appendPath(part);
                name = part;
            }
        }
        if (accountId == null || name == null) {
            listener.onUploadFailed(new IllegalArgumentException(root + " " + path));
            return null;
        }
        UploadFileTask task = new UploadFileTask(DorleRiaAccount.create(accountId),
                listener instanceof BaseMarker ? (BaseMarker) listener : null, streamCallback, target.build(),
                strategy, mimeType, name, destination, keepVersion, sessionId, streamResponse);
        task.task.executeOnExecutor(DialogUtils.ThreadPool, source);
        return task;
    }

    @Override
    public void onFileMoved(Uri sourcePath, Uri targetPath) {
        CloudFileOps.onFileMoved(this, sourcePath, targetPath);
    }

    @Override
    public int addFileAvailableOfflinePath(Uri uri, String eTag, String localFilePath) {
        return CloudFileOps.addFileAvailableOfflinePath(this, uri, eTag, localFilePath);
    }

    @Override
    public int addFileAvailableOffline(Uri uri, String localFilePath, String fileName, String eTag) {
        return CloudFileOps.addFileAvailableOffline(this, uri, localFilePath, fileName, eTag);
    }

    @Override
    public File getAvailableOfflineFile(Uri uri) {
        return CloudFileOps.getAvailableOfflineFile(this, uri);
    }

    @Override
    public boolean isWaitingFowDownload(Uri uri) {
        return CloudFileOps.isWaitingFowDownload(this, uri);
    }

    @Override
    public void deleteAllCachedEntryData() {
        CloudFileOps.deleteAllCachedEntryData(this);
    }

    @Override
    public Object createDorleRiaVersionEntry(FileEntry current, Revision toRevert) {
        return new DorleRiaListVersionEntry(((DorleRiaListEntry) current).getFileInfo(), toRevert);
    }

    @Override
    public Object createDorleRiaEntry(@NonNull FileId knownId) {
        if (knownId instanceof FileInfo)
            return new DorleRiaListEntry((FileInfo) knownId);
        return new DorleRiaListEntry(CloudUris.toUri(knownId));
    }

    @Override
    public void setCacheRevision(Uri uri, String eTag) {
        CloudFileOps.setCacheRevision(this, uri, eTag);
    }
}
