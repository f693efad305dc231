package app.backup;

import app.about.ui.upload.UploadResultListener;
import android.net.Uri;

import com.fenlerel.connect.common.api.Files;
import com.fenlerel.connect.common.files.FileId;
import com.fenlerel.connect.common.files.RecentFile;
import com.fenlerel.connect.common.files.Revision;
import com.fenlerel.connect.common.files.StreamCreateResponse;
import com.fenlerel.libfilemng.entry.PendingUploadEntry;
import com.fenlerel.libfilemng.fragment.LocationInfo;
import com.fenlerel.libfilemng.fragment.base.BasicDirFragment;
import com.fenlerel.office.onlineDocs.accounts.BaseAccount;

import app.about.AccountFileService;
import app.about.BackupOps;
import app.about.BaseMarker;
import app.about.CloudFileOps;
import app.accounts.files.FileEntry;
import app.files.Marker;
import files.StreamCallback;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The account bridge behind UriOps.accountBridge (and its other names accountMethods, accounts,
 * offlineFiles, AccountUtils): each call goes to the account service installed in
 * UriOps.accountService, or, while none is installed, to the static forms in CloudFileOps.
 */
public final class AccountBridge implements AccountFileService {

    AccountBridge() {
    }

    /**
     * The list of cloud accounts, opened for remotefiles:// and for account:// without an authority.
     */
    public BasicDirFragment createAccountsListFragment() {
        AccountFileService target = UriOps.accountService;
        return target != null ? target.createAccountsListFragment() : CloudFileOps.createAccountsListFragment(this);
    }

    @Override
    public Object findAccountImpl(Uri source) {
        AccountFileService target = UriOps.accountService;
        return target != null ? target.findAccountImpl(source) : CloudFileOps.findAccountImpl(this, source);
    }

    @Override
    public Object createEntryForUriImpl(Uri uri) {
        AccountFileService target = UriOps.accountService;
        return target != null ? target.createEntryForUriImpl(uri) : CloudFileOps.createEntryForUriImpl(this, uri);
    }

    @Override
    public void setRecentInfo(long dateMs, RecentFile.Type type, String key) {
        AccountFileService target = UriOps.accountService;
        if (target != null) {
            target.setRecentInfo(dateMs, type, key);
        } else {
            CloudFileOps.setRecentInfo(this, dateMs, type, key);
        }
    }

    @Override
    public void clearPersistedAccountListCache() {
        AccountFileService target = UriOps.accountService;
        if (target != null) {
            target.clearPersistedAccountListCache();
        } else {
            CloudFileOps.clearPersistedAccountListCache(this);
        }
    }

    @Override
    public void updateWaitingStatus(Uri uri, boolean isWaiting) {
        AccountFileService target = UriOps.accountService;
        if (target != null) {
            target.updateWaitingStatus(uri, isWaiting);
        } else {
            CloudFileOps.updateWaitingStatus(this, uri, isWaiting);
        }
    }

    @Override
    public boolean isAvailableOffline(Uri uri) {
        AccountFileService target = UriOps.accountService;
        return target != null ? target.isAvailableOffline(uri) : CloudFileOps.isAvailableOffline(this, uri);
    }

    @Override
    public BackupOps getBackupOps() {
        AccountFileService target = UriOps.accountService;
        return target != null ? target.getBackupOps() : CloudFileOps.getBackupOps(this);
    }

    @Override
    public BasicDirFragment createAccountFilesFragment(Uri acctUri) {
        AccountFileService target = UriOps.accountService;
        return target != null ? target.createAccountFilesFragment(acctUri) : CloudFileOps.createAccountFilesFragment(this, acctUri);
    }

    @Override
    public List<FileEntry> getOfflineFiles() {
        AccountFileService target = UriOps.accountService;
        return target != null ? target.getOfflineFiles() : (List<FileEntry>) CloudFileOps.getOfflineFiles(this);
    }

    @Override
    public List<LocationInfo> getLocationInfo(Uri oneDriveUri) {
        AccountFileService target = UriOps.accountService;
        return target != null ? target.getLocationInfo(oneDriveUri) : (List<LocationInfo>) CloudFileOps.getLocationInfo(this, oneDriveUri);
    }

    @Override
    public int updateAvailableOffline(Uri uri, String etag) {
        AccountFileService target = UriOps.accountService;
        return target != null ? target.updateAvailableOffline(uri, etag) : CloudFileOps.updateAvailableOffline(this, uri, etag);
    }

    @Override
    public void removeFileAvailableOffline(Uri uri, int status, String etag) {
        AccountFileService target = UriOps.accountService;
        if (target != null) {
            target.removeFileAvailableOffline(uri, status, etag);
        } else {
            CloudFileOps.removeFileAvailableOffline(this, uri, status, etag);
        }
    }

    @Override
    public void setAvailableOfflineFiles(List<FileEntry> entries) {
        AccountFileService target = UriOps.accountService;
        if (target != null) {
            target.setAvailableOfflineFiles(entries);
        } else {
            CloudFileOps.setAvailableOfflineFiles(this, entries);
        }
    }

    @Override
    public InputStream openInputStream(Uri uri, String mimeType) throws IOException  {
        AccountFileService target = UriOps.accountService;
        return target != null ? target.openInputStream(uri, mimeType) : CloudFileOps.openInputStream(this, uri, mimeType);
    }

    @Override
    public boolean setThumbnail(Uri uri, InputStream inputStream, String path, long size, String etag) throws IOException {
        AccountFileService target = UriOps.accountService;
        return target != null ? target.setThumbnail(uri, inputStream, path, size, etag) : CloudFileOps.setThumbnail(this, uri, inputStream, path, size, etag);
    }

    @Override
    public List<FileEntry> getOfflineCachedRecents() {
        AccountFileService target = UriOps.accountService;
        return target != null ? target.getOfflineCachedRecents() : (List<FileEntry>) CloudFileOps.getOfflineCachedRecents(this);
    }

    @Override
    public Object[] getCachedEntries(Uri uri, String... keys) {
        AccountFileService target = UriOps.accountService;
        return target != null ? target.getCachedEntries(uri, keys) : CloudFileOps.getCachedEntries(this, uri, keys);
    }

    @Override
    public void removeFromAbortedLogins(Uri uri) {
        AccountFileService target = UriOps.accountService;
        if (target != null) {
            target.removeFromAbortedLogins(uri);
        } else {
            CloudFileOps.removeFromAbortedLogins(this, uri);
        }
    }

    @Override
    public void replaceGlobalNewAccountListener(AccountListener l) {
        AccountFileService target = UriOps.accountService;
        if (target != null) {
            target.replaceGlobalNewAccountListener(l);
        } else {
            CloudFileOps.replaceGlobalNewAccountListener(this, l);
        }
    }

    @Override
    public void removeGlobalNewAccountListener(AccountListener l) {
        AccountFileService target = UriOps.accountService;
        if (target != null) {
            target.removeGlobalNewAccountListener(l);
        } else {
            CloudFileOps.removeGlobalNewAccountListener(this, l);
        }
    }

    @Override
    public FileEntry getNonCreatedEntry(PendingUploadEntry entry, Uri loadedUri) {
        AccountFileService target = UriOps.accountService;
        return target != null ? target.getNonCreatedEntry(entry, loadedUri) : CloudFileOps.getNonCreatedEntry(this, entry, loadedUri);
    }

    @Override
    public void setNeedRecentInfoUpdateFromServer(String key, int serverId) {
        AccountFileService target = UriOps.accountService;
        if (target != null) {
            target.setNeedRecentInfoUpdateFromServer(key, serverId);
        } else {
            CloudFileOps.setNeedRecentInfoUpdateFromServer(this, key, serverId);
        }
    }

    @Override
    public void uploadFile(final Uri cloudUri, BaseMarker rootMarker, File sourceFile, String targetName, Files.DeduplicateStrategy autoRename, boolean unbind) {
        AccountFileService target = UriOps.accountService;
        if (target != null) {
            target.uploadFile(cloudUri, rootMarker, sourceFile, targetName, autoRename, unbind);
        } else {
            CloudFileOps.uploadFile(this, cloudUri, rootMarker, sourceFile, targetName, autoRename, unbind);
        }
    }

    @Override
    public Marker uploadFileToDorleRia(Uri parent, Uri existingFile, String filename, UploadResultListener saveCopyInfo, StreamCallback onUploadCompletedInBackground, String newFileId, Files.DeduplicateStrategy replaceIfExists, String pathToUpload, java.util.Map<String, String> mimeType, Uri parentId, boolean hasEnoughSpace, java.util.Map<String, String> uploadedFileId, StreamCreateResponse resp) {
        AccountFileService target = UriOps.accountService;
        return target != null ? target.uploadFileToDorleRia(parent, existingFile, filename, saveCopyInfo, onUploadCompletedInBackground, newFileId, replaceIfExists, pathToUpload, mimeType, parentId, hasEnoughSpace, uploadedFileId, resp) : CloudFileOps.uploadFileToDorleRiaUnsupported(this, parent, existingFile, filename, saveCopyInfo, onUploadCompletedInBackground, newFileId, replaceIfExists, pathToUpload, mimeType, parentId, hasEnoughSpace, uploadedFileId, resp);
    }

    @Override
    public boolean writeSupported(Uri destUri) {
        AccountFileService target = UriOps.accountService;
        return target != null ? target.writeSupported(destUri) : CloudFileOps.writeSupported(this, destUri);
    }

    @Override
    public void onFileMoved(Uri sourcePath, Uri targetPath) {
        AccountFileService target = UriOps.accountService;
        if (target != null) {
            target.onFileMoved(sourcePath, targetPath);
        } else {
            CloudFileOps.onFileMoved(this, sourcePath, targetPath);
        }
    }

    @Override
    public int addFileAvailableOfflinePath(Uri uri, String localFilePath, String eTag) {
        AccountFileService target = UriOps.accountService;
        return target != null ? target.addFileAvailableOfflinePath(uri, localFilePath, eTag) : CloudFileOps.addFileAvailableOfflinePath(this, uri, localFilePath, eTag);
    }

    @Override
    public int addFileAvailableOffline(Uri uri, String localFilePath, String fileName, String eTag) {
        AccountFileService target = UriOps.accountService;
        return target != null ? target.addFileAvailableOffline(uri, localFilePath, fileName, eTag) : CloudFileOps.addFileAvailableOffline(this, uri, localFilePath, fileName, eTag);
    }

    @Override
    public Object uploadStreamImpl(Object acct, Uri accountUri, String targetName, InputStream fileToUpload, String mimeType, String eTag, long size, Files.DeduplicateStrategy autoRename, String parentKey, String name, Date modified) throws Exception {
        AccountFileService target = UriOps.accountService;
        return target != null ? target.uploadStreamImpl(acct, accountUri, targetName, fileToUpload, mimeType, eTag, size, autoRename, parentKey, name, modified) : CloudFileOps.uploadStreamImpl(this, acct, accountUri, targetName, fileToUpload, mimeType, eTag, size, autoRename, parentKey, name, modified);
    }

    @Override
    public File getAvailableOfflineFile(Uri uri) {
        AccountFileService target = UriOps.accountService;
        return target != null ? target.getAvailableOfflineFile(uri) : CloudFileOps.getAvailableOfflineFile(this, uri);
    }

    @Override
    public boolean accountExist(Uri acctUri) {
        AccountFileService target = UriOps.accountService;
        return target != null ? target.accountExist(acctUri) : CloudFileOps.accountExist(this, acctUri);
    }

    @Override
    public void enumAccountsImpl(ArrayList<Object> dest, boolean getDetails) {
        AccountFileService target = UriOps.accountService;
        if (target != null) {
            target.enumAccountsImpl(dest, getDetails);
        } else {
            CloudFileOps.enumAccountsImpl(this, dest, getDetails);
        }
    }

    @Override
    public Object[] enumAccountImpl(Uri acctUri, boolean dirsOnly) throws Throwable {
        AccountFileService target = UriOps.accountService;
        return target != null ? target.enumAccountImpl(acctUri, dirsOnly) : CloudFileOps.enumAccountImpl(this, acctUri, dirsOnly);
    }

    @Override
    public Object getCurrentDorleRiaAccount() {
        AccountFileService target = UriOps.accountService;
        return target != null ? target.getCurrentDorleRiaAccount() : CloudFileOps.getCurrentDorleRiaAccount(this);
    }

    @Override
    public boolean isWaitingFowDownload(Uri uri) {
        AccountFileService target = UriOps.accountService;
        return target != null ? target.isWaitingFowDownload(uri) : CloudFileOps.isWaitingFowDownload(this, uri);
    }

    @Override
    public void deleteAllCachedEntryData() {
        AccountFileService target = UriOps.accountService;
        if (target != null) {
            target.deleteAllCachedEntryData();
        } else {
            CloudFileOps.deleteAllCachedEntryData(this);
        }
    }

    @Override
    public boolean deleteAccount(Uri uri) {
        AccountFileService target = UriOps.accountService;
        return target != null ? target.deleteAccount(uri) : CloudFileOps.deleteAccount(this, uri);
    }

    @Override
    public Object createNewFolderSyncImpl(Uri uri, BaseAccount acc, String newName) throws Exception {
        AccountFileService target = UriOps.accountService;
        return target != null ? target.createNewFolderSyncImpl(uri, acc, newName) : CloudFileOps.createNewFolderSyncImpl(this, uri, acc, newName);
    }

    @Override
    public Object createDorleRiaVersionEntry(FileEntry current, Revision toRevert) {
        AccountFileService target = UriOps.accountService;
        return target != null ? target.createDorleRiaVersionEntry(current, toRevert) : CloudFileOps.createDorleRiaVersionEntry(this, current, toRevert);
    }

    @Override
    public Object createNewFolderSyncImpl(Uri parentUri, String newName) throws Exception {
        AccountFileService target = UriOps.accountService;
        return target != null ? target.createNewFolderSyncImpl(parentUri, newName) : CloudFileOps.createNewFolderSyncImpl(this, parentUri, newName);
    }

    @Override
    public Object createDorleRiaEntry(FileId knownId) {
        AccountFileService target = UriOps.accountService;
        return target != null ? target.createDorleRiaEntry(knownId) : CloudFileOps.createDorleRiaEntry(this, knownId);
    }

    @Override
    public void setCacheRevision(Uri uri, String eTag) {
        AccountFileService target = UriOps.accountService;
        if (target != null) {
            target.setCacheRevision(uri, eTag);
        } else {
            CloudFileOps.setCacheRevision(this, uri, eTag);
        }
    }
}
