/*
 * Declares the operations the app runs against cloud accounts and their files: listing accounts
 * and folders, creating entries and folders, uploading local files and streams, keeping offline
 * copies with their revisions, recording recent-file info and reaching the backup job. Callers
 * hold one service object. CloudFileOps has a static counterpart for each operation, with the
 * service passed as the first argument. The offline-copy methods pair a cloud file Uri with a
 * local path or File and an eTag. The deprecated methods hand back untyped Object or Object[]
 * values, so callers must cast them.
 */
package app.about;

import app.about.ui.upload.UploadResultListener;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fenlerel.connect.common.api.Files;
import com.fenlerel.connect.common.files.FileId;
import com.fenlerel.connect.common.files.RecentFile;
import com.fenlerel.connect.common.files.Revision;
import com.fenlerel.connect.common.files.StreamCreateResponse;
import com.fenlerel.libfilemng.entry.PendingUploadEntry;
import com.fenlerel.libfilemng.fragment.LocationInfo;
import com.fenlerel.libfilemng.fragment.base.BasicDirFragment;
import com.fenlerel.office.onlineDocs.accounts.BaseAccount;

import app.accounts.files.FileEntry;
import app.backup.FileBrowserActivity;
import app.files.Marker;
import files.StreamCallback;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public interface AccountFileService {
    @Deprecated
    Object findAccountImpl(Uri source);
    @Deprecated
    Object createEntryForUriImpl(Uri uri);
    /**
     * dateMs is epoch milliseconds. RecentInfoTask fills it from a RecentFile's date via
     * getTime(), with the file's type and its result key.
     */
    void setRecentInfo(long dateMs, RecentFile.Type type, @NonNull String key);
    void clearPersistedAccountListCache();
    /**
     * Sets the flag that isWaitingFowDownload reads for the same uri.
     */
    void updateWaitingStatus(Uri uri, boolean isWaiting);
    /**
     * The counterpart in CloudFileOps is true only while getAvailableOfflineFile finds an existing
     * local file for uri.
     */
    boolean isAvailableOffline(Uri uri);
    /**
     * Returns a BackupOps. The one built in CloudFileOps forwards every call to BackupOpsHelper.
     */
    @Deprecated
    BackupOps getBackupOps();
    BasicDirFragment createAccountFilesFragment(Uri acctUri);
    /**
     * The list of cloud accounts to add, opened for remotefiles:// and account:// without an
     * authority.
     */
    BasicDirFragment createAccountsListFragment();
    List<FileEntry> getOfflineFiles();
    List<LocationInfo> getLocationInfo(Uri oneDriveUri);
    int updateAvailableOffline(Uri uri, String etag);
    void removeFileAvailableOffline(Uri uri, int status, String etag);
    void setAvailableOfflineFiles(List<FileEntry> entries);
    /**
     * May return null instead of throwing; the CloudFileOps counterpart always does, so callers
     * must check before reading.
     */
    InputStream openInputStream(Uri uri, String mimeType) throws IOException ;
    boolean setThumbnail(Uri uri, InputStream inputStream, String path, long size, String etag) throws IOException;
    List<FileEntry> getOfflineCachedRecents();
    @Deprecated
    @Nullable
    Object[] getCachedEntries(@NonNull Uri uri, @NonNull String... keys);
    void removeFromAbortedLogins(Uri uri);
    void replaceGlobalNewAccountListener(@NonNull AccountListener l);
    void removeGlobalNewAccountListener(@NonNull AccountListener l);
    /**
     * Builds a FileEntry for an upload that has no server entry yet; loadedUri is the listing it
     * is shown in.
     */
    FileEntry getNonCreatedEntry(PendingUploadEntry entry, Uri loadedUri);
    void setNeedRecentInfoUpdateFromServer(@NonNull String key, int serverId);
    void uploadFile(
        final Uri cloudUri,
        BaseMarker rootMarker,
        File sourceFile,
        String targetName,
        Files.DeduplicateStrategy autoRename,
        boolean unbind
    );

    /**
     * The result Marker may be null. The CloudFileOps counterpart reports failure through
     * saveCopyInfo.onUploadFailed and returns null rather than throwing.
     */
    Marker uploadFileToDorleRia(
        Uri parent,
        Uri existingFile,
        String filename,
        UploadResultListener saveCopyInfo,
        StreamCallback onUploadCompletedInBackground,
        String newFileId,
        Files.DeduplicateStrategy replaceIfExists,
        String pathToUpload,
        java.util.Map<String, String> mimeType,
        @Nullable
        Uri parentId,
        boolean hasEnoughSpace,
        java.util.Map<String, String> uploadedFileId,
        StreamCreateResponse resp
    );

    boolean writeSupported(Uri destUri);
    void onFileMoved(Uri sourcePath, Uri targetPath);

    /**
     * Records an already-present local file as the offline copy of uri. The CloudFileOps form of
     * the next method downloads the file first and then calls this one.
     */
    int addFileAvailableOfflinePath(Uri uri, String localFilePath, String eTag);
    int addFileAvailableOffline(Uri uri, String localFilePath, String fileName, String eTag);

    @Deprecated
    Object uploadStreamImpl(
        Object acct,
        Uri accountUri,
        String targetName,
        InputStream fileToUpload,
        String mimeType,
        String eTag,
        long size,
        Files.DeduplicateStrategy autoRename,
        String parentKey,
        String name,
        Date modified
    ) throws Exception;
    /**
     * Returns null when no offline copy is recorded or when the recorded file no longer exists on
     * disk.
     */
    File getAvailableOfflineFile(Uri uri);
    boolean accountExist(Uri acctUri);
    @Deprecated
    void enumAccountsImpl(ArrayList<Object> dest, boolean getDetails);
    /**
     * Receives each BaseAccount that is added, once it is registered through
     * replaceGlobalNewAccountListener.
     */
    interface AccountListener {
        void onAccountAdded(BaseAccount acct);
    }
    @Deprecated
    Object[] enumAccountImpl(Uri acctUri, boolean dirsOnly) throws Throwable;
    @Deprecated
    Object getCurrentDorleRiaAccount();
    /**
     * Reads the flag set through updateWaitingStatus.
     */
    boolean isWaitingFowDownload(Uri uri);
    void deleteAllCachedEntryData();
    boolean deleteAccount(Uri uri);
    @Deprecated
    Object createNewFolderSyncImpl(Uri uri, BaseAccount acc, String newName) throws Exception;
    @Deprecated
    Object createDorleRiaVersionEntry(FileEntry current, Revision toRevert);
    @Deprecated
    Object createNewFolderSyncImpl(Uri parentUri, String newName) throws Exception;
    @Deprecated
    Object createDorleRiaEntry(
        @NonNull
        FileId knownId
    );
    /**
     * eTag is the revision stored with the cached copy of uri.
     */
    void setCacheRevision(Uri uri, String eTag);
}
