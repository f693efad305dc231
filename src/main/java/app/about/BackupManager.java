/*
 * Implements BackupOps over static shared state: the last backup error, a progress listener, and a
 * set of paths being uploaded. performBackup wipes the backup config, the per-user enumeration
 * timestamp, running uploads and the backup database, then installs a fresh counter. stopBackup
 * starts BackupCheckService when backup is enabled. setWifiOnly and setChargingOnly start or stop
 * uploads through UploadStarter and UploadService. getStatusCode returns 2 when the user is logged
 * out or backup is off, 1 when network conditions rule out uploading, and 0 otherwise, and several
 * methods branch on it. Error and state changes broadcast the backup card URI so views showing it
 * reload.
 */
package app.about;

import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import e.k.x0.network.NetworkMonitor;
import app.about.utils.ActivityUtils;
import app.accounts.files.FileEntry;
import app.backup.UriOps;
import app.backup.worker.BackupDatabaseHolder;
import app.backup.worker.ProgressCounter;
import app.core2.BaseApplication;
import app.helpers.AppHelpers;
import app.tasks.VoidTask;
import prefs.sync.PrefsUtil;

import com.fenlerel.android.ui.Debug;
import com.fenlerel.libfilemng.BackupConfig;
import com.fenlerel.dorleria.backup.BackupCheckService;
import com.fenlerel.dorleria.backup.BackupRoom;
import com.fenlerel.office.exceptions.BackupError;
import com.fenlerel.updatemanager.DirUpdateManager;

import net.ixrino.NetworkUtils;
import net.gotev.uploadservice.UploadService;

public class BackupManager implements BackupOps {

    /** The backup job of the app's own drive (AccountMethods.getBackupOps). */
    public static final BackupManager INSTANCE = new BackupManager();

    /**
     * Volatile so that a value set on a worker thread is seen by getError on any thread; null
     * means there is no stored error.
     */
    public static volatile BackupError lastError;

    /**
     * Marked non-null, and getError casts it to ProgressCounter, so any replacement must be a
     * ProgressCounter.
     */
    @NonNull
    public static BackupState backupListener = new ProgressCounter();

    /** Paths of the backup files whose upload has been started and not finished yet. */
    public static final java.util.concurrent.ConcurrentHashMap<String, Boolean> uploadingPaths = new java.util.concurrent.ConcurrentHashMap<>();
    /**
     * Clears the stored error and broadcasts the backup card URI so that anything showing the card
     * reloads.
     */
    public static void resetBackupError() {
        lastError = null;
        DirUpdateManager.broadcastUpdate(FileEntry.backupCardUri);
    }

    /** The stored backup error is dropped (the name the upload starter uses). */
    public static void clearError() {
        resetBackupError();
    }

    @Override
    public void resetBackup() {
        // Sets the upload retry policy: the first wait is 60000 ms and each retry doubles it, up
        // to 600000 ms, e.g. 60, 120, 240 and 480 s, then 600 s.
        UploadService.BACKOFF_MULTIPLIER = 2;
        UploadService.INITIAL_RETRY_WAIT_TIME = 60000;
        UploadService.MAX_RETRY_WAIT_TIME = 600000;
    }

    @Override
    public BackupState getState() {
        return  backupListener;
    }

    @Override
    @WorkerThread
    public void performBackup() {
        // The config is replaced under the settings object's lock, the same lock getStatusCode
        // takes to read shouldBackUpInRoaming, and the device info is saved into the new config.
        app.backup.BackupManager settings = app.backup.BackupManager.INSTANCE;
        synchronized (settings) {
            (settings.config = new BackupConfig()).saveDeviceInfo();
        }

        // The key is the fixed prefix joined with the current user id, so writing 0 resets the
        // timestamp only for the signed-in user.
        String key = AppHelpers.concatStrings("last_enum_backup_timestamp",
                BaseApplication.getLoginService().getUserId());
        PrefsUtil.openPersonalPrefs("ms_cloud_prefs").edit().putLong(key, 0).apply();

        UploadService.stopAllUploads();

        BackupRoom database = BackupDatabaseHolder.database;
        // Clearing the tables and reloading run under the holder class lock, so code that also
        // locks that class never sees a half-cleared state.
        synchronized (BackupDatabaseHolder.class) {
            BackupDatabaseHolder.database.clearAllTables();
            app.backup.worker.BackupManager.reload();
        }

        resetBackupError();
        // A fresh counter drops the progress of the wiped backup; code still holding the previous
        // listener keeps the old object.
        backupListener = new ProgressCounter();
    }

    @Override
    public boolean isRunning() {
        // Reports the started flag that stopBackup sets under the service class lock.
        return BackupCheckService.started.get();
    }

    @Override
    public void stopBackup() {
        boolean verbose = BackupCheckService.verbose;

        synchronized (BackupCheckService.class) {
            // The check and the setting of started share the class lock, so two concurrent callers
            // cannot both start the service; nothing happens when it is already flagged or backup
            // is not enabled for a logged-in user.
            if (!BackupCheckService.started.get()
                    && UriOps.getBackupOps2().getStatusCode(false) == 0) {
                // Errors are cleared only while running is false; setting running here skips the
                // clear on later starts.
                if (!BackupCheckService.running) {
                    UriOps.getBackupOps2().clearErrors();
                    BackupCheckService.running = true;
                }
                BackupCheckService.started.set(true);
                // The card is refreshed before the service starts, so it already reflects the
                // started flag.
                DirUpdateManager.broadcastUpdate(FileEntry.backupCardUri);
                Intent intent = new Intent(BaseApplication.get(), BackupCheckService.class);
                // Background startService can throw on newer Android versions. A direct start is
                // tried only while an activity of the app is started (between its resume and stop),
                // and failures are reported.
                if (BackupCheckService.verbose
                        && BaseApplication.get().getCurrentActivity() != null) {
                    intent.setAction("silent");
                    try {
                        BaseApplication.get().startService(intent);
                    } catch (Throwable t) {
                        Debug.reportError(t, BaseApplication.get().getCurrentActivity());
                    }
                } else {
                    ActivityUtils.startServiceSafely(intent);
                }
            }
        }
    }

    @Nullable
    @Override
    public BackupError getError() {
        // Any nonzero status, including 2 for a logged-out user, reports NoNetwork while the
        // counter still has items left. For example, status 1 with 3 files remaining gives
        // NoNetwork, while 0 remaining returns lastError.
        if (getStatusCode(true) != 0
                && ((ProgressCounter)backupListener).getRemaining() > 0) {
            return BackupError.NoNetwork;
        }
        return lastError;
    }

    @Override
    public boolean isPaused() {
        // Reads the hasBackups flag from the personal cloud prefs, false when it is unset.
        return PrefsUtil.openPersonalPrefs("ms_cloud_prefs").getBoolean("hasBackups", false);
    }

    @Override
    public int getStatusCode(boolean connection) {
        // The account and backup-on checks run before any network check, so a logged-out user gets
        // 2 even when offline.
        if (!BaseApplication.getLoginService().isLoggedIn()) {
            return 2;
        }
        app.backup.BackupManager bm = app.backup.BackupManager.INSTANCE;
        if (!bm.isBackUpOn()) {
            return 2;
        }
        // With connection false only the account and the setting are checked, so 0 means backup is
        // enabled whatever the network.
        if (!connection) {
            return 0;
        }
        if (!NetworkUtils.isStrictNetworkAvailable()) {
            return 1;
        }
        // At this point a strict network exists; if any network is available the result is 0 and
        // the mobile data and roaming checks are skipped.
        if (NetworkUtils.isAnyNetworkAvailable()) {
            return 0;
        }
        // Returns 1 only when the settings forbid mobile data and a loose network is present.
        if (!bm.shouldBackUpInMobileData()
                && NetworkUtils.isLooseNetworkAvailable()) {
            return 1;
        }
        boolean shouldBackupInRoaming;
        // The roaming flag is read under the same lock performBackup uses to replace the config.
        synchronized (bm) {
            shouldBackupInRoaming = bm.config.shouldBackUpInRoaming;
        }
        if (!shouldBackupInRoaming
                && NetworkUtils.isConnectedForType(5, false, false)) {
            return 1;
        }

        return 0;
    }

    @Override
    public void setWifiOnly(boolean wifiOnly) {
        // Uploads start only when backup is enabled for a logged-in user; no network check is made
        // at this point.
        if (getStatusCode(false) == 0) {
            UploadStarter starter = new UploadStarter(this, wifiOnly);
            // On the main thread the starter is handed to a VoidTask; on any other thread it runs
            // inline on the caller.
            if (NetworkUtils.isOnMainThread()) {
                new VoidTask(starter).start();
            } else {
                starter.run();
            }
        }
    }

    @Override
    public void setChargingOnly(boolean chargingOnly) {
        // With false, every upload stops and the card refreshes; with true, uploads start through
        // setWifiOnly(true).
        if (!chargingOnly) {
            UploadService.stopAllUploads();
            DirUpdateManager.broadcastUpdate(FileEntry.backupCardUri);
        } else {
            setWifiOnly(true);
        }
    }

    @Override
    public void clearErrors() {
        // Each call registers a new monitor, and every report of a connection calls
        // setWifiOnly(false), which starts uploads when the status is 0.
        NetworkMonitor monitor = new NetworkMonitor() {
            @Override
            public void setConnected(boolean connected) {
                if (!connected) {
                    return;
                }
                BackupManager.this.setWifiOnly(false);
            }
        };
        monitor.startMonitoring();
    }

    @Override
    public boolean isComplete() {
        // True while the upload service holds at least one task.
        return !UploadService.getTaskList().isEmpty();
    }

    @Override
    @NonNull
    public String toString() {
        // getError runs getStatusCode(true) with its network queries, so printing this object does
        // that work.
        return super.toString()
                + "{error : " + getError()
                + " isUploadingBackupFiles : " + !UploadService.getTaskList().isEmpty()
                + " isCheckingForUpdates : " + BackupCheckService.started.get()
                + " counters : " + backupListener
                + "}";
    }
}
