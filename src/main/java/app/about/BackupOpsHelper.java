/*
 * Static bodies for the BackupOps operations that never read the instance passed in. The action
 * methods do nothing. The queries report not running, not complete, not paused, no error, a null
 * state and status code 2. The BackupOps object made by CloudFileOps.getBackupOps forwards every
 * call here.
 */
package app.about;

import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.fenlerel.office.exceptions.BackupError;

public final class BackupOpsHelper {

    @WorkerThread
    public static void performBackup(BackupOps backupOps) {
    }

    @Nullable
    public static BackupError getError(BackupOps backupOps) {
        return null;
    }

    @Nullable
    public static int getStatusCode(BackupOps backupOps, boolean check) {
        // BackupOps.isBackupEnabled tests getStatusCode(false) != 2, so this value makes backup
        // read as switched off: 2 != 2 is false.
        return 2;
    }

    public static BackupOps.BackupState getState(BackupOps backupOps) {
        return null;
    }

    public static boolean isRunning(BackupOps backupOps) {
        return false;
    }

    public static boolean isComplete(BackupOps backupOps) {
        return false;
    }

    public static boolean isPaused(BackupOps backupOps) {
        return false;
    }

    public static void clearErrors(BackupOps backupOps) {
    }

    public static void setWifiOnly(BackupOps backupOps, boolean wifi) {
    }

    public static void setChargingOnly(BackupOps backupOps, boolean charging) {
    }

    public static void resetBackup(BackupOps backupOps) {
    }

    public static void stopBackup(BackupOps backupOps) {
    }
}
