package app.actions;

import com.fenlerel.files.BackupSettingsFragment;

import app.core.DialogCallback;
import app.backup.BackupManager;

public final class BackupPermissionCallback implements DialogCallback {

    public final boolean enabled;

    @Override // app.core.DialogCallback
    public final void onResult(boolean z) {
        boolean z2 = enabled;
        int i = BackupSettingsFragment.INVALID_ID;
        // A scan starts only when both the dialog result and the flag given at construction are
        // true.
        if (z && z2) {
            BackupManager.INSTANCE.startScan(true);
        }
    }

    public BackupPermissionCallback(boolean z) {
        this.enabled = z;
    }
}
