/*
 * Dialog callback that reloads the fragment held by the given ActionRunnable when the dialog
 * reports true, by posting its reload runnable to the UI thread. A false result does nothing.
 */
package app.main.filemng.fragment.local;

import com.fenlerel.libfilemng.fragment.local.LocalDirFragment;

import app.core.DialogCallback;
import net.ixrino.NetworkUtils;

public final class LocalRefreshCallback implements DialogCallback {
    public final LocalDirFragment.ActionRunnable runnable;

    public LocalRefreshCallback(LocalDirFragment.ActionRunnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public final void onResult(boolean result) {
        LocalDirFragment.ActionRunnable action = this.runnable;
        if (result) {
            NetworkUtils.runOnUiThread(action.fragment.reloadRunnable);
        }
    }
}
