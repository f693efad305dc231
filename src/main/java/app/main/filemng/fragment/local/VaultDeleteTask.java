/*
 * Runs when the vault is deleted. It shows a toast, resets the vault state and sends the
 * fragment's container to the root URI. If the hosting activity is a FileBrowserActivity, it also
 * tells that activity the location was hidden.
 */
package app.main.filemng.fragment.local;

import com.fenlerel.filemano.R;
import com.fenlerel.libfilemng.fragment.local.LocalDirFragment;

import app.accounts.files.FileEntry;
import app.core2.BaseApplication;
import app.backup.FileBrowserActivity;
import app.vault.crypto.VaultUtils;

public final class VaultDeleteTask implements Runnable {
    public final LocalDirFragment fragment;

    public VaultDeleteTask(LocalDirFragment localDirFragment) {
        this.fragment = localDirFragment;
    }

    @Override
    public final void run() {
        BaseApplication.showShortToast(R.string.fc_vault_delete_toast);
        VaultUtils.resetVault(false);
        fragment.container.openUri(FileEntry.rootUri, null, null);
        if (fragment.getLifecycleActivity() instanceof FileBrowserActivity) {
            ((FileBrowserActivity) fragment.getLifecycleActivity()).onLocationHidden();
        }
    }
}
