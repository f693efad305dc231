package app.backup;

/**
 * After the server copy of the backup is cleared: empties the local backup table (on a worker
 * thread) and resets the progress count.
 */
public final class ClearBackupRunnable implements Runnable {
    public static final ClearBackupRunnable INSTANCE = new ClearBackupRunnable();

    private ClearBackupRunnable() {
    }

    @Override
    public void run() {
        app.backup.worker.BackupManager.database.clearAllTables();
        app.backup.worker.BackupManager.reload();
    }
}
