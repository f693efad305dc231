/*
 * On completion, sets switch 100 of the backup settings fragment to unchecked.
 * BackupPermissionResultCallback does the same to that switch on a refusal.
 */
package app.actions;

import com.fenlerel.files.BackupSettingsFragment;

import app.login.VoidCallback;

public final class BackupScrollCallback implements VoidCallback {

    public final BackupSettingsFragment fragment;

    @Override // app.login.VoidCallback
    public final void onComplete() {
        fragment.setSwitchChecked(100, false);
    }

    public BackupScrollCallback(BackupSettingsFragment backupSettingsFragment) {
        this.fragment = backupSettingsFragment;
    }
}
