/*
 * Handles a click in the directory chooser. When the currently shown directory fragment is inside
 * the vault, it reopens the account root with the back stack cleared. Otherwise it steps back or
 * dismisses the chooser, and this includes the case where no directory fragment is shown.
 */
package app.chooser.actions;

import android.os.Bundle;
import android.view.View;

import com.fenlerel.libfilemng.fragment.base.BasicDirFragment;
import com.fenlerel.libfilemng.fragment.chooser.DirectoryChooserFragment;

import app.accounts.files.FileEntry;
import app.vault.crypto.VaultState;

public final class ChooserClickListener implements View.OnClickListener {

    public final DirectoryChooserFragment fragment;

    public ChooserClickListener(DirectoryChooserFragment chooser) {
        this.fragment = chooser;
    }

    @Override
    public final void onClick(View v) {
        BasicDirFragment dirFragment = fragment.getCurrentFragment();
        // The null check sends the no-fragment case to the goBackOrDismiss branch rather than
        // failing on getCurrentUri.
        if (dirFragment != null && VaultState.isVaultUri(dirFragment.getCurrentUri())) {
            Bundle bundle = new Bundle();
            bundle.putBoolean("clearBackStack", true);
            fragment.openUri(FileEntry.rootUri, null, bundle);
        } else {
            fragment.goBackOrDismiss();
        }
    }
}
