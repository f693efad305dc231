package app.about;

import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.fenlerel.office.exceptions.BackupError;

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

    /**
     * Declares no members. Implementations only supply a type.
     */
    interface BackupState {

    }
}
