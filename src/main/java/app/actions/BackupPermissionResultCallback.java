/*
 * Applies a permission dialog's result to the backup settings fragment. A grant turns backup on
 * through setBackupEnabled(true); a refusal sets switch 100 back to unchecked instead.
 */
package app.actions;

import com.fenlerel.files.BackupSettingsFragment;

import app.core.DialogCallback;

public final class BackupPermissionResultCallback implements DialogCallback {

    public final BackupSettingsFragment fragment;

    @Override // app.core.DialogCallback
    public final void onResult(boolean granted) {
        if (granted) {
            fragment.setBackupEnabled(true);
        } else {
            fragment.setSwitchChecked(100, false);
        }
    }

    public BackupPermissionResultCallback(BackupSettingsFragment backupSettingsFragment) {
        this.fragment = backupSettingsFragment;
    }
}
