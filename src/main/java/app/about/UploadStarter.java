package app.about;

import android.content.Intent;

import app.about.utils.ActivityUtils;
import app.backup.worker.BackupFile;
import app.backup.worker.BackupUploadTask;
import app.backup.worker.JobUtil;
import app.core2.BaseApplication;
import com.fenlerel.filemano.R;

import java.util.UUID;

import net.gotev.uploadservice.UploadNotificationConfig;
import net.gotev.uploadservice.UploadService;
import net.gotev.uploadservice.UploadTaskParameters;

/**
 * Rescans backup files and starts one upload service job per enabled file not already marked as
 * uploading, then stops the backup.
 */
public final class UploadStarter implements Runnable {
    public final BackupManager manager;
    public final boolean clearFirst;

    public UploadStarter(BackupManager manager, boolean clearFirst) {
        this.manager = manager;
        this.clearFirst = clearFirst;
    }

    @Override
    public final void run() {
        BackupManager manager = this.manager;
        // The stored error is cleared before scanning only when requested.
        if (clearFirst) {
            BackupManager.clearError();
        }
        // The full scan runs first so the enabled list read next reflects the current files.
        JobUtil.fullScan();
        for (BackupFile backupFile : JobUtil.backupFiles.getEnabledFiles()) {
            String filePath = backupFile.path;
            // Create parameters for our upload.
            UploadTaskParameters taskParameters = new UploadTaskParameters();
            // Each task gets a fresh random id, so no two started tasks share one.
            taskParameters.L = UUID.randomUUID().toString();
            UploadNotificationConfig config = new UploadNotificationConfig();
            // The four notification configs get identical flags, icon and empty text.
            config.L.R = true;
            config.M.R = true;
            config.N.R = true;
            config.O.R = true;
            config.L.N = R.drawable.notification_icon;
            config.M.N = R.drawable.notification_icon;
            config.N.N = R.drawable.notification_icon;
            config.O.N = R.drawable.notification_icon;
            config.L.M = "";
            config.M.M = "";
            config.N.M = "";
            config.O.M = "";
            taskParameters.O = config;

            // If this file is already uploading, we don't need to continue.
            if (UploadService.S.putIfAbsent(filePath, Boolean.TRUE) != null) continue;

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
        // Runs after every service start was requested, even when no file was started.
        manager.stopBackup();
    }
}
