/*
 * Refreshes the backup operations and then broadcasts an update for the backup card URI, so the
 * card is redrawn from the refreshed state.
 */
package app.backup;

import app.accounts.files.FileEntry;
import com.fenlerel.updatemanager.DirUpdateManager;

public final class DirUpdateRunnable implements Runnable {
    public static final DirUpdateRunnable INSTANCE = new DirUpdateRunnable();

    @Override
    public final void run() {
        BackupManager manager = BackupManager.INSTANCE;
        FileOps.getBackupOps2().refresh();
        DirUpdateManager.broadcastUpdate(FileEntry.backupCardUri);
    }

}
