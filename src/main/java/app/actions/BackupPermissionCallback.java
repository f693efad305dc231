/*
 * Starts a backup scan after a permission dialog only when the permission was granted and this
 * callback was built with enabled set to true; otherwise it does nothing.
 */
package app.actions;

import app.core.DialogCallback;
import app.backup.BackupManager;

public final class BackupPermissionCallback implements DialogCallback {

    public final boolean enabled;

    @Override // app.core.DialogCallback
    public final void onResult(boolean granted) {
        if (granted && enabled) {
            BackupManager.INSTANCE.startScan(true);
        }
    }

    public BackupPermissionCallback(boolean enabled) {
        this.enabled = enabled;
    }
}
