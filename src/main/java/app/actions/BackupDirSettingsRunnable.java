package app.actions;

import com.fenlerel.files.BackupDirSettingsFragment;

import app.backup.FileOps;

import java.util.Objects;

/**
 * Refreshes backup operations on behalf of the fragment owner.
 */
public final class BackupDirSettingsRunnable implements Runnable {

    public final BackupDirSettingsFragment owner;

    @Override // java.lang.Runnable
    public final void run() {
        // Throws NullPointerException if there is no fragment, before the check starts.
        Objects.requireNonNull(owner);
        // The backup check starts again (when backup is on and due) with the folders as now set.
        FileOps.getBackupOps2().stopBackup();
    }

    public BackupDirSettingsRunnable(BackupDirSettingsFragment fragment) {
        this.owner = fragment;
    }
}
