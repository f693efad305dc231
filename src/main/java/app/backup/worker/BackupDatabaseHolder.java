package app.backup.worker;

import com.fenlerel.dorleria.backup.BackupRoom;

/**
 * The backup Room database, under the holder name the backup configuration uses; it is the one
 * BackupManager opens.
 */
public final class BackupDatabaseHolder {
    public static final BackupRoom database = BackupManager.database;

    private BackupDatabaseHolder() {
    }
}
