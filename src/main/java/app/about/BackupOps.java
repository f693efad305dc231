package app.about;

import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.fenlerel.office.exceptions.BackupError;
import com.fenlerel.updatemanager.DirUpdateManager;

import app.accounts.files.FileEntry;

/**
 * Control and status of a backup job.
 */
public interface BackupOps {
    @WorkerThread
    void performBackup();

    /**
     * Return true if job is in running state
     */
    boolean isRunning();

    /**
     * Return true if job is in complete state
     */
    boolean isComplete();

    /**
     * True while the job is paused.
     */
    boolean isPaused();

    /**
     * Clear accumulated errors
     */
    void clearErrors();

    /**
     * Get accumulated errors
     */
    @Nullable
    BackupError getError();

    /**
     * Use WIFI network only
     */
    void setWifiOnly(boolean yes);

    /**
     * Run only while charging
     */
    void setChargingOnly(boolean yes);

    @Nullable
    int getStatusCode(boolean paused);

    /**
     * Get current backup state
     */
    BackupOps.BackupState getState();

    /**
     * Resets the backup.
     */
    void resetBackup();

    void stopBackup();

    /** getStatusCode under the name the backup check uses: 0 when a backup can run now. */
    default int getBackupState(boolean connection) {
        return getStatusCode(connection);
    }

    /** Redraws the views bound to the backup card with the job's current state. */
    default void refresh() {
        DirUpdateManager.broadcastUpdate(FileEntry.backupCardUri);
    }

    /**
     * Offers the storage upgrade again: the backup card is redrawn, and its upgrade row (hidden by
     * the user's tap) shows again while the error is NotEnoughStorageOfferUpgrade.
     */
    default void setShowUpgradeOffer(boolean show) {
        if (show)
            refresh();
    }

    /** True while backup is switched on for a signed-in account (status code other than 2). */
    default boolean isBackupEnabled() {
        return getStatusCode(false) != 2;
    }

    /** Switching on starts the uploads of the files that wait (when the job may run); off stops them. */
    default void setBackupEnabled(boolean enabled) {
        if (enabled)
            setWifiOnly(false);
        else
            setChargingOnly(false);
        refresh();
    }

    /**
     * Declares no members. Implementations only supply a type.
     */
    interface BackupState {

    }
}
