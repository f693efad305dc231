/*
 * Dialog result callback that pastes the stored args into the fragment on a positive result only;
 * the fragment must be a DirFragment.
 */
package app.backup;

import androidx.fragment.app.Fragment;

import com.fenlerel.libfilemng.copypaste.PasteArgs;
import com.fenlerel.libfilemng.fragment.base.DirFragment;

import app.core.DialogCallback;

public final class PasteCallback implements DialogCallback {
    public final Fragment fragment;
    public final PasteArgs args;

    public PasteCallback(Fragment fragment, PasteArgs args) {
        this.fragment = fragment;
        this.args = args;
    }

    @Override
    public final void onResult(boolean success) {
        final Fragment fragment = this.fragment;
        final PasteArgs args = this.args;

        // A false result drops the paste args and does nothing.
        if (success) {
            ((DirFragment) fragment).pasteHere(args);
        }
    }
}
