/*
 * Finds files under the enabled folders that need backing up and hands them to the server and the
 * upload service. collectItems lists each folder one level deep and keeps files whose extension
 * belongs to an enabled category. It reconciles each with its row in the backup DAO and queues a
 * path-and-hash item in request for every file the server has not yet answered for. offerAndUpload
 * then sends those items in batches of 20, saves each server answer on the file's row and starts
 * an upload intent for each accepted file not reported as SAMEHASH. Both methods poll the backup
 * switch and throw StopCheckNow to abandon the run.
 */
package com.fenlerel.dorleria.backup;

import android.content.Intent;
import android.text.TextUtils;

import androidx.annotation.WorkerThread;

import com.fenlerel.android.ui.Debug;
import com.fenlerel.connect.common.files.OfferBackupRequest;
import com.fenlerel.connect.common.files.OfferBackupResponse;
import com.fenlerel.connect.common.io.ApiException;
import com.fenlerel.filemano.R;
import com.fenlerel.libfilemng.filters.ImageFilesFilter;
import com.fenlerel.libfilemng.filters.VideoFilesFilter;

import app.connect.api.ApiCall;
import connect.login.ConnectConfig;
import app.files.FileUtils2;
import app.storage.locations.ui.DeviceUtils;
import app.backup.BackupManager;
import app.backup.FileOps;
import app.core2.BaseApplication;
import app.backup.worker.BackupFile;
import app.backup.worker.EnabledFolder;
import app.backup.worker.BackupUploadTask;
import app.about.utils.ActivityUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.gotev.uploadservice.UploadNotificationConfig;
import net.gotev.uploadservice.UploadService;
import net.gotev.uploadservice.UploadTaskParameters;

/**
 * Scans the enabled folders, records each candidate file in the backup database and, unless skipUpload is
 * set, offers the files in batches and starts an upload for each one the server accepts. dirs must
 * be set before collectItems runs.
 */
@WorkerThread
public class BackupCheckLogic {
    /**
     * Must be assigned before collectItems; a null list makes the loop throw.
     */
    public List<EnabledFolder> dirs;
    /**
     * Collects items across all folders in collectItems; offerAndUpload reads it in slices.
     */
    public OfferBackupRequest request;
    public boolean checkImages;
    public boolean checkVideos;
    public boolean checkText;
    /**
     * Taken from the backup state at construction; when true, collectItems still updates rows but
     * queues nothing.
     */
    public boolean skipUpload;
    /**
     * Counts every directory entry visited, files or not, and paces the switch check in
     * collectItems.
     */
    public int scannedCount;

    /**
     * Unchecked, so it can leave the nested loops without being declared at each level;
     * BackupCheckService catches it and ends the run.
     */
    public static class StopCheckNow extends RuntimeException {
    }

    public BackupCheckLogic() {
        BackupManager bl = BackupManager.INSTANCE;
        checkImages = bl.shouldBackUpImages();
        checkVideos = bl.shouldBackUpVideos();
        checkText = ConnectConfig.getBoolean("baktxt");
        skipUpload = FileOps.getBackupOps2().getBackupState(true) != 0;
        request = new OfferBackupRequest();
        scannedCount = 0;
    }

    public final void collectItems() throws StopCheckNow {
        for (EnabledFolder dir : dirs) {
            File folder = new File(dir.path);

            if (folder.lastModified() < -1)
                continue;

            File[] list = folder.listFiles();
            if (list == null)
                continue; // weird dir or simply permission

            for (File f : list) {
                // The check runs before the count is bumped, so it fires on entries 1, 51, 101 and
                // so on of the whole scan, not per folder.
                if (scannedCount % 50 == 0 && !BackupManager.INSTANCE.isBackUpOn())
                    throw new StopCheckNow();

                scannedCount++;

                // Subdirectories are skipped, so nested folders are not scanned.
                if (!f.isFile())
                    continue;

                String ext = FileUtils2.getFileExtension(f.getName());
                // A file is kept if it matches at least one enabled category; with only images
                // enabled, a .txt file fails all three tests and is skipped. The text test is an
                // exact match on lowercase txt.
                if ((!checkImages || !ImageFilesFilter.INSTANCE.matches(ext))
                        && (!checkVideos || !VideoFilesFilter.INSTANCE.matches(ext))
                        && (!checkText || !ext.equals("txt")))
                    continue;

                long mTime = f.lastModified();
                if (mTime < -1)
                    continue;

                long size = f.length();

                // determine if we should upload f
                BackupFile bf = app.backup.worker.BackupManager.dao.get(f.getPath());
                // A path with no row yet is hashed and stored, then queued.
                if (bf == null) {
                    bf = new BackupFile(f.getPath());
                    bf.mtime = mTime;
                    bf.size = size;
                    bf.hash = DeviceUtils.computeMd5(bf.path);
                    app.backup.worker.BackupManager.dao.insertFile(bf);
                    // fall-through to upload
                } else if (!(bf.size == size && bf.mtime == mTime)) {
                    bf.mtime = mTime;
                    bf.size = size;
                    bf.respType = null;
                    bf.respFileId = null;
                    bf.respParentId = null;
                    bf.hash = DeviceUtils.computeMd5(bf.path);
                    app.backup.worker.BackupManager.dao.insertFile(bf);
                    // fall-through to upload
                } else {
                    // Unchanged files are skipped only once the server has answered for them; an
                    // unchanged file whose offer never got a response is queued again.
                    if (bf.respType != null) {
                        // already sync-ed
                        bf = null;
                    } else {
                        // fall-through to upload
                    }
                }

                // Rows are written above even when skipUpload is set; only the queuing is
                // suppressed.
                if (bf != null && !skipUpload) {
                    OfferBackupRequest.Item item = new OfferBackupRequest.Item(bf.path, bf.hash);
                    request.getItems().add(item);
                }
            }
        }
    }

    public final void offerAndUpload() throws ApiException, StopCheckNow {
        // Start uploading for items which get offered
        ArrayList<BackupFile> uploads = new ArrayList<>();
        // i advances inside the body by 20, so 45 items are sent as 0 to 20, 20 to 40 and 40 to
        // 45; the switch and backup state are rechecked before every batch.
        for (int i = 0; i < request.getItems().size(); ) {
            if (!BackupManager.INSTANCE.isBackUpOn())
                throw new StopCheckNow();
            if (FileOps.getBackupOps2().getBackupState(true) != 0)
                throw new StopCheckNow();

            int end = Math.min(i + 20, request.getItems().size());
            // subList is a view over request's list, used as is for the batch request.
            List<OfferBackupRequest.Item> requestList = request.getItems().subList(i, end);
            i += 20;

            OfferBackupRequest req = new OfferBackupRequest();
            req.setItems(requestList);

            // get() waits for the answer; an ApiException leaves the remaining batches unsent.
            OfferBackupResponse resp = BaseApplication.getLoginService().getFileService().offerBackup(req).get();
            uploads.clear();
            for (OfferBackupResponse.Item item : resp.getItems()) {
                String parentId = item.getParentId() == null ? null : item.getParentId().getKey();
                String fileId   = item.getFileId() == null   ? null : item.getFileId().getKey();
                OfferBackupResponse.Type type = item.getType();
                String path = item.getLocalPath();
                BackupFile bf = app.backup.worker.BackupManager.dao.get(path);
                if (bf != null) {
                    Debug.check(!TextUtils.isEmpty(bf.hash));
                    // When the response carries a hash, Debug.checkSilently on a mismatch with the
                    // stored hash decides whether the file is dropped from this batch without its
                    // answer being saved; a null response hash is accepted.
                    if (item.getHash() != null) {
                        if (Debug.checkSilently(!item.getHash().equals(bf.hash)))
                            bf = null;
                    }
                    if (bf != null) {
                        // Saving respType lets the next collectItems treat the unchanged file as
                        // synced.
                        bf.respType = item.getType();
                        bf.respFileId = item.getFileId();
                        bf.respParentId = item.getParentId();
                        app.backup.worker.BackupManager.dao.insertFile(bf);
                    }
                }
                // SAMEHASH answers are recorded on the row but not uploaded.
                if (bf != null && item.getType() != OfferBackupResponse.Type.SAMEHASH) {
                    uploads.add(bf);
                }
            }

            if (!uploads.isEmpty()) {
                // Called once per batch that has uploads, before any of its intents start.
                app.backup.worker.BackupManager.reload();
                for (final BackupFile bf : uploads) {
                    final String localPath = bf.path;

                    UploadTaskParameters taskParameters = new UploadTaskParameters();
                    // Each upload gets a fresh random id.
                    taskParameters.id = UUID.randomUUID().toString();
                    UploadNotificationConfig config = new UploadNotificationConfig();
                    config.getProgress().autoClear = true;
                    config.getCompleted().autoClear = true;
                    config.getError().autoClear = true;
                    config.getCancelled().autoClear = true;
                    config.getProgress().iconResourceID = R.drawable.notification_icon;
                    config.getCompleted().iconResourceID = R.drawable.notification_icon;
                    config.getError().iconResourceID = R.drawable.notification_icon;
                    config.getCancelled().iconResourceID = R.drawable.notification_icon;
                    config.getProgress().message = "";
                    config.getCompleted().message = "";
                    config.getError().message = "";
                    config.getCancelled().message = "";
                    taskParameters.notificationConfig = config;

                    // putIfAbsent returns the earlier value when the path is already in
                    // uploadingPaths, so a path still registered there is not started again; the
                    // parameters built for it are simply dropped.
                    if (app.about.BackupManager.uploadingPaths.putIfAbsent(localPath, Boolean.TRUE) != null)
                        continue;

                    // The intent carries the parameters, the task class to run and the local path,
                    // and the upload service is started with the upload action.
                    Intent intent = new Intent(BaseApplication.get(), UploadService.class);
                    intent.putExtra("taskParameters", taskParameters);
                    intent.putExtra("taskClass", BackupUploadTask.class.getName());
                    intent.putExtra("bakf.path", localPath);
                    intent.setAction("upload");
                    ActivityUtils.startServiceSafely(intent);
                }
            }
        }
    }
}
