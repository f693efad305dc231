/*
 * Only the offline-copy methods here do real work. They go through the OfflineFilesDatabase
 * singleton, which maps a cloud Uri to a local file Uri through saveOfflineCopy, getLocalUri and
 * deleteOfflineCopies. addFileAvailableOffline downloads into the offline folder and then calls
 * addFileAvailableOfflinePath to record the copy. isAvailableOffline and setAvailableOfflineFiles
 * both rely on getAvailableOfflineFile, which checks that the recorded file still exists.
 * getBackupOps wraps BackupOpsHelper in a BackupOps object.
 */
package app.about;

import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fenlerel.connect.common.api.Files;
import com.fenlerel.connect.common.files.FileId;
import com.fenlerel.connect.common.files.RecentFile;
import com.fenlerel.connect.common.files.Revision;
import com.fenlerel.connect.common.files.StreamCreateResponse;
import com.fenlerel.libfilemng.entry.PendingUploadEntry;
import com.fenlerel.libfilemng.fragment.base.BasicDirFragment;
import com.fenlerel.office.exceptions.BackupError;
import com.fenlerel.office.onlineDocs.accounts.BaseAccount;
import com.fenlerel.util.IoUtils;

import app.accounts.files.FileEntry;
import app.backup.FileBrowserActivity;
import app.backup.FileOps;
import app.backup.UriOps;
import app.about.ui.upload.UploadResultListener;
import app.files.FileUtils2;
import app.files.Marker;
import app.files.offline.OfflineFileHelper;
import app.files.offline.OfflineFilesDatabase;
import app.offline.OfflineFile;
import app.tempfolder.TempFolderFactory;
import files.StreamCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Static forms of the AccountFileService operations, each taking the service as its first
 * argument. No method here reads that argument. The offline copies of cloud files are kept in
 * OfflineFilesDatabase; the other results are fixed defaults, so callers must cope with null,
 * false, 0 and no-ops.
 */
public final class CloudFileOps {
    @Deprecated
    public static Object findAccountImpl(
        AccountFileService factory,
        Uri uri
    ) {
        return null;
    }

    @Deprecated
    public static Object createEntryForUriImpl(
        AccountFileService factory,
        Uri uri
    ) {
        return null;
    }

    @Deprecated
    public static Object createDorleRiaEntry(
        @NonNull
        AccountFileService factory,
        FileId knownId
    ) {
        return null;
    }

    @Deprecated
    public static Object createDorleRiaVersionEntry(
        AccountFileService factory,
        FileEntry current,
        Revision toRevert
    ) {
        return null;
    }

    @Deprecated
    public static Object createNewFolderSyncImpl(
        AccountFileService factory,
        Uri uri,
        BaseAccount acc,
        String name
    ) throws Exception {
        return null;
    }

    @Deprecated
    public static Object createNewFolderSyncImpl(
        AccountFileService factory,
        Uri uri,
        String name
    ) throws Exception {
        return null;
    }

    public static boolean setThumbnail(
        AccountFileService factory,
        Uri uri,
        InputStream inputStream,
        String path,
        long size,
        String fileId
    ) throws IOException {
        // Reports that no thumbnail was stored. inputStream is never read or closed here, so it
        // stays the caller's to close.
        return false;
    }

    public static boolean deleteAccount(
        AccountFileService factory,
        Uri uri
    ) {
        return false;
    }

    public static void deleteAllCachedEntryData(
        AccountFileService factory
    ) {
    }

    @Deprecated
    public static Object getCurrentDorleRiaAccount(
        AccountFileService factory
    ) {
        return null;
    }

    @Deprecated
    public static Object[] enumAccountImpl(
        AccountFileService factory,
        Uri acctUri,
        boolean cacheOnly
    ) throws Throwable {
        return null;
    }

    @Deprecated
    public static void enumAccountsImpl(
        AccountFileService factory,
        ArrayList existing,
        boolean refreshNeeded
    ) {
    }

    public static void setCacheRevision(
        AccountFileService factory,
        Uri uri,
        String revision
    ) {
    }

    public static void setRecentInfo(
        AccountFileService factory,
        long date,
        @NonNull
        RecentFile.Type type,
        String key
    ) {
    }

    public static BasicDirFragment createAccountsListFragment(
        AccountFileService factory
    ) {
        return null;
    }

    public static void updateWaitingStatus(
        AccountFileService factory,
        Uri uri,
        boolean isWaiting
    ) {
    }

    public static boolean isAvailableOffline(
        AccountFileService factory,
        Uri uri
    ) {
        // Rests on the disk check in getAvailableOfflineFile. A copy whose file was deleted counts
        // as not offline, even while the database still lists it.
        return getAvailableOfflineFile(factory, uri) != null;
    }

    public static List getOfflineFiles(
        AccountFileService factory
    ) {
        // Returns null, not an empty list, so callers that iterate the result must check for null
        // first.
        return null;
    }

    public static List getLocationInfo(
        AccountFileService factory,
        Uri oneDriveUri
    ) {
        return null;
    }

    public static int updateAvailableOffline(
        AccountFileService factory,
        Uri uri,
        String name
    ) {
        return 0;
    }

    /**
     * Drops the offline copy of uri with its file. A call with only the file key (no uri) changes
     * nothing.
     */
    public static void removeFileAvailableOffline(
        AccountFileService factory,
        Uri uri,
        int cacheStatus,
        String name
    ) {
        // cacheStatus and name are never read. Only uri keys the delete, and null goes as the
        // database call's second argument.
        if (uri != null) {
            OfflineFilesDatabase.getInstance().deleteOfflineCopies(uri, null);
        }
    }

    /**
     * Marks each account entry of a listing that has an offline copy as available offline, with
     * the copy's path.
     */
    public static void setAvailableOfflineFiles(
        AccountFileService factory,
        List entries
    ) {
        // A null list is a no-op. Entries are changed in place, so the caller sees the new info in
        // its own list objects.
        if (entries == null) {
            return;
        }
        for (Object o : entries) {
            if (!(o instanceof FileEntry)) {
                continue;
            }
            FileEntry entry = (FileEntry) o;
            Uri uri = entry.getUri();
            // Only account Uris are looked up, so local entries never get offline info. A null uri
            // is caught before isAccountUri is called.
            File offline = uri != null && UriOps.isAccountUri(uri) ? getAvailableOfflineFile(factory, uri) : null;
            if (offline != null) {
                // The info pairs the entry's own uri string with the path of its local copy.
                entry.setInfo(new OfflineFile(uri.toString(), offline.getPath(), false, null));
            }
        }
    }

    public static List getOfflineCachedRecents(
        AccountFileService factory
    ) {
        return null;
    }

    /**
     * The offline copy kept for uri, or null when there is none, its file is gone, or a newer
     * copy waits for upload.
     */
    public static File getAvailableOfflineFile(
        AccountFileService factory,
        Uri uri
    ) {
        // With a null uri the database is not queried at all.
        Uri local = uri != null ? OfflineFilesDatabase.getInstance().getLocalUri(uri, true) : null;
        // A local Uri with no path component is treated the same as having no copy.
        if (local == null || local.getPath() == null) {
            return null;
        }
        File file = new File(local.getPath());
        // The database record can outlive its file, so existence is checked on every call. For
        // example, once the user deletes the copy, this returns null and isAvailableOffline
        // returns false.
        return file.exists() ? file : null;
    }

    @Deprecated
    @Nullable
    public static Object[] getCachedEntries(
        @NonNull
        AccountFileService factory,
        @NonNull
        Uri uri,
        String... keys
    ) {
        return null;
    }

    public static InputStream openInputStream(
        AccountFileService factory,
        Uri uri,
        String mimeType
    ) throws IOException {
        // Returns null without throwing, so callers must null-check the result before reading.
        return null;
    }

    public static void removeFromAbortedLogins(
        AccountFileService factory,
        Uri uri
    ) {
    }

    public static void replaceGlobalNewAccountListener(
        @NonNull
        AccountFileService factory,
        AccountFileService.AccountListener l
    ) {
    }

    public static void removeGlobalNewAccountListener(
        @NonNull
        AccountFileService factory,
        AccountFileService.AccountListener l
    ) {
    }

    public static void clearPersistedAccountListCache(
        AccountFileService factory
    ) {
    }

    public static FileEntry getNonCreatedEntry(
        AccountFileService factory,
        PendingUploadEntry entry,
        Uri loadedUri
    ) {
        return null;
    }

    public static void setNeedRecentInfoUpdateFromServer(
        @NonNull
        AccountFileService factory,
        String s,
        int serverId
    ) {
    }

    public static void uploadFile(
        AccountFileService factory,
        Uri parentUri,
        BaseMarker rootMarker,
        File localFile,
        String remoteName,
        Files.DeduplicateStrategy deDupStrategy,
        boolean showError
    ) {
    }

    /**
     * The parameter list mirrors AccountFileService.uploadFileToDorleRia. Failure goes to the
     * listener instead of being thrown to the caller.
     */
    public static Marker uploadFileToDorleRiaUnsupported(
        AccountFileService factory,
        Uri parent,
        Uri existingFile,
        String filename,
        UploadResultListener saveCopyInfo,
        StreamCallback onUploadCompletedInBackground,
        String newFileId,
        Files.DeduplicateStrategy replaceIfExists,
        String pathToUpload,
        @Nullable
        java.util.Map<String, String> mimeType,
        Uri parentId,
        boolean hasEnoughSpace,
        java.util.Map<String, String> uploadedFileId,
        StreamCreateResponse resp
    ) {
        // A null saveCopyInfo throws NullPointerException. The listener gets a new
        // UnsupportedOperationException, and null is returned in place of a Marker.
        UnsupportedOperationException unsupported = new UnsupportedOperationException();

        saveCopyInfo.onUploadFailed(unsupported);

        return null;
    }

    public static boolean writeSupported(
        AccountFileService factory,
        Uri destUri
    ) {
        return false;
    }

    public static void onFileMoved(
        AccountFileService factory,
        Uri sourcePath,
        Uri targetPath
    ) {
    }

    /**
     * Keeps the local file at path as the offline copy of sourceUri, with the revision name. Always
     * returns 0.
     */
    public static int addFileAvailableOfflinePath(
        AccountFileService factory,
        Uri sourceUri,
        String path,
        String name
    ) {
        // Both sourceUri and path are needed, otherwise nothing is saved. The size stored is
        // file.length(), which Java reports as 0 for a path that does not exist.
        if (sourceUri != null && path != null) {
            File file = new File(path);
            // The copy is stored as a file Uri. getAvailableOfflineFile later turns its path back
            // into a File.
            OfflineFilesDatabase.getInstance().saveOfflineCopy(sourceUri, Uri.fromFile(file), file.length(), name);
        }
        return 0;
    }

    @Deprecated
    public static Object uploadStreamImpl(
        AccountFileService factory,
        Object stream,
        Uri parent,
        String filename,
        InputStream fis,
        String releaseId,
        String fileId,
        long length,
        Files.DeduplicateStrategy deDuplicate,
        String uri,
        String displayName,
        Date modified
    ) throws Exception {
        return null;
    }

    /**
     * Downloads fileUri into the offline folder (in the calling thread) and keeps it as its offline
     * copy; the other arguments are not read. On failure the partial file is deleted. Always
     * returns 0, the id of no running download task.
     */
    public static int addFileAvailableOffline(
        AccountFileService factory,
        Uri fileUri,
        String etag,
        String name,
        String authority
    ) {
        // A null uri returns before the offline folder is touched.
        if (fileUri == null) {
            return 0;
        }
        String fileName = FileOps.getFileName(fileUri);
        // The local name is the stem, an underscore, the current millisecond time and the
        // extension with its dot. For example, at 123456 ms report.docx becomes
        // report_123456.docx, so downloads made at different times get separate files.
        File file = TempFolderFactory.create(OfflineFileHelper.getOfflineFilesDir()).resolve(
                FileUtils2.getFileNameWithoutExtension(fileName) + "_" + System.currentTimeMillis()
                        + FileUtils2.getExtensionWithDot(fileName));
        // Both streams are closed by try-with-resources before the copy is recorded, so the
        // recorded file is complete on disk.
        try (InputStream in = UriOps.openInputStream3(fileUri);
             OutputStream out = new FileOutputStream(file)) {
            IoUtils.copy(in, out);
        } catch (IOException e) {
            // The return comes before addFileAvailableOfflinePath, so a failed download leaves no
            // database record.
            file.delete();
            return 0;
        }
        // etag, name and authority are not passed on, so the copy is saved with a null revision
        // name.
        addFileAvailableOfflinePath(factory, fileUri, file.getPath(), null);
        return 0;
    }

    @Deprecated
    public static BackupOps getBackupOps(
        AccountFileService factory
    ) {
        // Each call makes a new object whose methods forward themselves to BackupOpsHelper. The
        // BackupOps defaults build on those results; for example, isBackupEnabled calls
        // getStatusCode(false), gets 2 and returns false.
        return new BackupOps() {
            @Override
            public void resetBackup() {
                BackupOpsHelper.resetBackup(this);
            }

            @Override
            public BackupOps.BackupState getState() {
                return BackupOpsHelper.getState(this);
            }

            @Override
            public void performBackup() {
                BackupOpsHelper.performBackup(this);
            }

            @Override
            public boolean isRunning() {
                return BackupOpsHelper.isRunning(this);
            }

            @Override
            public void stopBackup() {
                BackupOpsHelper.stopBackup(this);
            }

            @Override
            public BackupError getError() {
                return BackupOpsHelper.getError(this);
            }

            @Override
            public boolean isPaused() {
                return BackupOpsHelper.isPaused(this);
            }

            @Override
            public int getStatusCode(boolean isError) {
                return BackupOpsHelper.getStatusCode(this, isError);
            }

            @Override
            public void setWifiOnly(boolean isWifi) {
                BackupOpsHelper.setWifiOnly(this, isWifi);
            }

            @Override
            public void setChargingOnly(boolean isCharging) {
                BackupOpsHelper.setChargingOnly(this, isCharging);
            }

            @Override
            public void clearErrors() {
                BackupOpsHelper.clearErrors(this);
            }

            @Override
            public boolean isComplete() {
                return BackupOpsHelper.isComplete(this);
            }
        };
    }

    public static boolean accountExist(
        AccountFileService factory,
        Uri account
    ) {
        return false;
    }

    public static BasicDirFragment createAccountFilesFragment(
        AccountFileService factory,
        Uri acctUri
    ) {
        return null;
    }

    public static boolean isWaitingFowDownload(
        AccountFileService factory,
        Uri accountUri
    ) {
        return false;
    }
}
