/*
 * Runnable that has the fragment refresh its pending entries and then queues the fragment's reload
 * runnable on the UI thread, so the list redraws only after the refresh has finished.
 */
package app.files.offline;

import com.fenlerel.office.offline.PendingUploadsFragment;

import net.ixrino.NetworkUtils;

public final class FragmentRefresher implements Runnable {
    public final PendingUploadsFragment fragment;

    public FragmentRefresher(PendingUploadsFragment fragment) {
        this.fragment = fragment;
    }

    void work() {
        fragment.refreshPendingEntries();
        NetworkUtils.runOnUiThread(fragment.reloadRunnable);
    }

    @Override
    public final void run() {
        work();
    }
}
