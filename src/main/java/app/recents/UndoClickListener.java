/*
 * Handles the snackbar's undo action. Removing the clear callback keeps the later dismissal from
 * deleting rows. The pending cleared URIs are emptied, and the fragment's reload runs on the UI
 * thread to show the entries again.
 */
package app.recents;

import android.view.View;

import com.google.android.material.snackbar.BaseTransientBottomBar;
import com.fenlerel.libfilemng.fragment.recent.FcRecentsFragment;

import net.ixrino.NetworkUtils;

public class UndoClickListener implements View.OnClickListener {
    public final BaseTransientBottomBar.BaseCallback callback;
    public final FcRecentsFragment fragment;

    public UndoClickListener(FcRecentsFragment fragment, BaseTransientBottomBar.BaseCallback callback) {
        this.fragment = fragment;
        this.callback = callback;
    }

    @Override
    public void onClick(View view) {
        fragment.snackbar2.removeCallback(callback);
        fragment.clearedUris.clear();
        NetworkUtils.runOnUiThread(fragment.reloadRunnable);
    }
}
