/*
 * Runnable that queues each pending backup file for upload through UploadService, optionally
 * clearing the stored error first, and then calls stopBackup on the manager. Each file gets a
 * random task ID and a notification config in which every state clears itself and shows the app
 * icon with an empty message. The shared uploadingPaths map keeps a path from being queued twice.
 */
package app.about;

import android.content.Intent;

import app.about.utils.ActivityUtils;
import app.backup.worker.BackupFile;
import app.backup.worker.BackupUploadTask;
import app.core2.BaseApplication;
import com.fenlerel.filemano.R;

import java.util.UUID;

import net.gotev.uploadservice.UploadNotificationConfig;
import net.gotev.uploadservice.UploadService;
import net.gotev.uploadservice.UploadTaskParameters;

public final class UploadStarter implements Runnable {
    public final BackupManager manager;
    public final boolean clearFirst;

    public UploadStarter(BackupManager manager, boolean clearFirst) {
        this.manager = manager;
        this.clearFirst = clearFirst;
    }

    @Override
    public final void run() {
        if (clearFirst) {
            // Clearing happens before the file list is read, so an old error does not outlive this
            // run.
            BackupManager.clearError();
        }
        // The enabled folders are re-read (and the pending files recounted) first, so the list read
        // next holds the not yet uploaded files of the folders enabled now.
        app.backup.worker.BackupManager.getEnabledFiles();
        for (BackupFile backupFile : app.backup.worker.BackupManager.dao.getAll()) {
            String filePath = backupFile.path;
            // Create parameters for our upload.
            UploadTaskParameters taskParameters = new UploadTaskParameters();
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

            // If this file is already uploading, we don't need to continue.
            if (BackupManager.uploadingPaths.putIfAbsent(filePath, Boolean.TRUE) != null) continue;

            // If not start upload.
            Intent uploadService = new Intent(BaseApplication.get(), UploadService.class).
                    putExtra("taskParameters", taskParameters).
                    putExtra(
                            "taskClass",
                            BackupUploadTask.class.getName()
                    ).
                    putExtra(
                            "bakf.path",
                            filePath
                    ).
                    setAction("upload");

            ActivityUtils.startService(uploadService);
        }
        // Runs after the loop whether or not any upload started, including when there are no
        // files.
        manager.stopBackup();
    }
}
