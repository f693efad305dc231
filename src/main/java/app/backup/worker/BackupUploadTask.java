/*
 * Runs one backup upload inside the upload service. init reads the local path from the intent.
 * upload loads that path's BackupFile row and hands it to syncFile. syncFile checks that the
 * parent folder is still enabled and the network is up. It then uploads the file as new or as a
 * diff, based on the respType stored with the row. On success the row becomes SAMEHASH and the
 * progress counter advances. On failure the row's response fields are cleared and the exception
 * goes back to the service, which reaches onError. In both cases the path leaves the uploading set
 * and the backup card is refreshed.
 */
package app.backup.worker;

import android.content.Intent;
import android.net.Uri;

import com.fenlerel.android.ui.Debug;
import com.fenlerel.connect.common.api.Files;
import com.fenlerel.connect.common.files.FileId;
import com.fenlerel.connect.common.files.OfferBackupResponse;
import com.fenlerel.connect.common.files.io.UploadEntry;
import com.fenlerel.connect.common.io.ApiErrorCode;
import com.fenlerel.connect.common.io.ApiException;
import com.fenlerel.office.exceptions.NotEnoughStorageException;
import com.fenlerel.office.onlineDocs.accounts.DorleRiaAccount;
import com.fenlerel.office.util.NoInternetException;
import com.fenlerel.updatemanager.DirUpdateManager;

import app.core2.BaseApplication;
import app.dorleria.actions.DorleRiaFileOps;
import files.FileService;
import net.ixrino.NetworkUtils;
import app.about.StorageErrors;
import app.accounts.files.FileEntry;
import app.cloud.listing.CloudUris;
import app.about.util.MimeUtils;
import app.files.FileUtils2;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;
import java.util.HashMap;
import java.util.UUID;

import net.gotev.uploadservice.UploadNotificationConfig;
import net.gotev.uploadservice.UploadNotificationStatusConfig;
import net.gotev.uploadservice.UploadService;
import net.gotev.uploadservice.UploadTask;

public class BackupUploadTask extends UploadTask {
    /**
     * Set from the "bakf.path" intent extra in init; it is the key for the BackupFile row.
     */
    public String filePath;

    @Override
    public void upload() throws Exception {
        try {
            // This literal path value throws an out-of-storage error before any database access;
            // the finally block still runs.
            if ("simulateNotEnoughStorageOfferUpgrade".equals(filePath))
                throw new NotEnoughStorageException(new ApiException(ApiErrorCode.faeOutOfStorage, filePath));

            // The task fails with IllegalStateException when Debug.checkSilently reports that the
            // path has no row.
            BackupFile file = BackupManager.dao.get(filePath);
            if (Debug.checkSilently(file == null, filePath))
                throw new IllegalStateException();

            syncFile(file);
            // Also reached when syncFile returns early for a disabled folder, so that case clears
            // the stored backup error too.
            app.about.BackupManager.resetBackupError();
            UploadNotificationConfig config = params.notificationConfig;
            if (config != null) {
                UploadNotificationStatusConfig success = config.getCompleted();
                // The completion notification is shown only if a completed message is configured.
                if (success.message != null) {
                    updateNotification(success);
                }
            }
        } finally {
            // Runs on success and on failure, so the path is always removed from the uploading paths
            // and the backup card is always refreshed.
            app.about.BackupManager.uploadingPaths.remove(filePath);
            Uri backupUri = FileEntry.backupCardUri;
            DirUpdateManager.broadcastUpdate(backupUri);
            String msg = "update " + backupUri;
        }
    }

    /**
     * The network check sits outside the try, so NoInternetException leaves the row and the
     * counter untouched. Only failures during the upload itself reset the row.
     */
    public final void syncFile(BackupFile file) throws Exception {
        app.backup.BackupManager mgr = app.backup.BackupManager.INSTANCE;
        String parent = new File(file.path).getParent();
        boolean enabled;
        // The manager's config is read while holding the manager's monitor, since other code may
        // change the enabled folders.
        synchronized (mgr) {
            enabled = mgr.config.isDirEnabled(parent);
        }
        if (!enabled)
            return;
        if (!NetworkUtils.isStrictNetworkAvailable())
            throw new NoInternetException();

        try {
            updateNotification(params.notificationConfig.getProgress());
            // NOTFOUND means the server has no copy, so the whole file is sent under its parent.
            // DIFFHASH means a copy exists with different content, so the file is sent against
            // that copy's id. Any other value, including SAMEHASH or null, is rejected.
            if (file.respType == OfferBackupResponse.Type.NOTFOUND)
                uploadNew(file);
            else if (file.respType == OfferBackupResponse.Type.DIFFHASH)
                uploadDiff(file);
            else {
                Debug.assertFailed(file.path + " " + file.respType);
                throw new IllegalStateException();
            }
            // Held under the same class lock as reload, so the row write and the counter bump are
            // not interleaved with a reset.
            synchronized (BackupManager.class) {
                file.respType = OfferBackupResponse.Type.SAMEHASH;
                BackupManager.dao.insertFile(file);
                BackupManager.bumpVersion();
            }
        } catch (Exception e) {
            synchronized (BackupManager.class) {
                BackupFile bf = BackupManager.dao.get(file.path);
                // The row is reset only if it still describes the version that was being uploaded.
                // Suppose the row had mtime 1000 and size 50, and a rescan replaced it with mtime
                // 2000. Then the newer row is kept unchanged.
                if (bf != null && bf.mtime == file.mtime && bf.size == file.size) {
                    // With the offer response cleared, the file needs a fresh offer before it can
                    // be uploaded again.
                    file.respType = null;
                    file.respFileId = null;
                    file.respParentId = null;
                    BackupManager.dao.insertFile(file);
                    // A fatal error counts the file as done so progress still reaches total. A
                    // network or storage error does not.
                    if (BackupManager.isFatalError(e)) {
                        BackupManager.bumpVersion();
                    }
                }
            }
            // Rethrown so the service records the failure and calls onError.
            throw e;
        }
    }

    public final void uploadNew(BackupFile file) throws Exception {
        // When Debug.check reports a missing parent id, the method returns normally. syncFile
        // treats that the same as a finished upload.
        if (Debug.check(file.respParentId == null))
            return;
        String account = BaseApplication.getLoginService().getUserId();
        DorleRiaAccount cloudAccount = DorleRiaAccount.create(account);
        DorleRiaFileOps api = new DorleRiaFileOps(cloudAccount);
        HashMap<String, String> metadata = new HashMap<>();
        metadata.put("localPath", file.path);
        File src = new File(file.path);
        String extension = FileUtils2.getFileExtension(file.path);
        String mimeType = MimeUtils.getMimeType(extension);
        // The target URI is built from the account, the parent id's key and the local file name.
        Uri uri = CloudUris.toUri(new FileId(account, file.respParentId.getKey(), new FileId(account, null), src.getName()));
        // try-with-resources closes the file stream whether or not the upload throws.
        try (InputStream is = new FileInputStream(src)) {
            FileService.FileParams params = new FileService.FileParams();
            params.name = src.getName();
            params.entry = new UploadEntry(mimeType, is, file.size);
            // The field named expiration is given the local modification time from the row.
            params.expiration = new Date(file.mtime);
            params.metadata = metadata;
            params.strategy = Files.DeduplicateStrategy.duplicate;
            api.uploadFile(params, uri);
        }
    }

    /**
     * Needs the existing server file id from the offer. As in uploadNew, a missing id returns
     * without uploading.
     */
    public final void uploadDiff(BackupFile file) throws Exception {
        if (Debug.check(file.respFileId == null))
            return;
        String account = BaseApplication.getLoginService().getUserId();
        DorleRiaAccount cloudAccount = DorleRiaAccount.create(account);
        DorleRiaFileOps api = new DorleRiaFileOps(cloudAccount);
        HashMap<String, String> metadata = new HashMap<>();
        metadata.put("localPath", file.path);
        try (InputStream is = new FileInputStream(file.path)) {
            FileService.FileParams params = new FileService.FileParams();
            // No MIME type and a null target URI are passed. The server copy is identified only
            // through sourceId.
            params.entry = new UploadEntry((String) null, is, file.size);
            params.sourceId = file.respFileId;
            params.expiration = new Date(file.mtime);
            params.metadata = metadata;
            params.displayName = UUID.randomUUID().toString();

            api.uploadFile(params, null);
        }
    }

    @Override
    public void init(UploadService service, Intent intent) throws IOException {
        super.init(service, intent);
        // Read after super.init so the base task is set up first.
        filePath = intent.getStringExtra("bakf.path");
    }

    @Override
    public void onError(Exception e) {
        // The failure is stored for the backup card before the broadcast, so the refreshed card
        // can show it.
        app.about.BackupManager.lastError = StorageErrors.toBackupError(e);
        DirUpdateManager.broadcastUpdate(FileEntry.backupCardUri);
        super.onError(e);
    }
}
