/*
 * Handles the result of a permission dialog opened from backup settings. A refusal shows a short
 * "permission not granted" toast. A grant opens FileEntry.backupFoldersUri in the hosting
 * activity, which must implement FileBrowserHost, and also starts a backup scan when this callback
 * was built with enabled set to true.
 */
package app.actions;

import com.fenlerel.filemano.R;
import com.fenlerel.files.BackupSettingsFragment;

import app.core.DialogCallback;
import app.backup.BackupManager;
import e.k.navigation.open.FileBrowserHost;
import app.core2.BaseApplication;
import app.accounts.files.FileEntry;

import java.util.Objects;

public final class PermissionGrantedCallback implements DialogCallback {

    public final BackupSettingsFragment fragment;

    public final boolean enabled;

    @Override // app.core.DialogCallback
    public final void onResult(boolean granted) {
        // Throws NullPointerException when no fragment is held, before either the toast or the
        // navigation.
        Objects.requireNonNull(fragment);
        if (!granted) {
            BaseApplication.showShortToast(R.string.permission_not_granted_msg);
        } else {
            ((FileBrowserHost) fragment.getActivity()).openUri(FileEntry.backupFoldersUri, null, null);
            // The scan starts after the folders are opened, and only when enabled.
            if (enabled) {
                BackupManager.INSTANCE.startScan(true);
            }
        }
    }

    public PermissionGrantedCallback(BackupSettingsFragment backupSettingsFragment, boolean enabled) {
        this.fragment = backupSettingsFragment;
        this.enabled = enabled;
    }
}
