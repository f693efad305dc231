/*
 * Main-thread step that copies a status read by PendingStatusLoader onto the fragment's matching
 * pending entry. PendingStatusLoader posts it with the task id as position. When the fragment's
 * lookup yields an entry, its status is set and the scroll runnable is queued; otherwise the whole
 * list reloads.
 */
package app.files.offline;

import com.fenlerel.libfilemng.entry.PendingUploadEntry;
import com.fenlerel.office.offline.PendingUploadsFragment;

import net.ixrino.NetworkUtils;

public final class EntryStatusUpdater implements Runnable {
    public final PendingUploadsFragment fragment;
    public final int position;
    public final String status;

    public EntryStatusUpdater(PendingUploadsFragment fragment, int position, String status) {
        this.fragment = fragment;
        this.position = position;
        this.status = status;
    }

    private void work() {
        PendingUploadEntry e = fragment.pendingEntriesByTaskId.get(position);
        if (e != null) {
            e.setStatus(status);
            NetworkUtils.runOnUiThread(fragment.scrollRunnable);
            return;
        }
        NetworkUtils.runOnUiThread(fragment.reloadRunnable);
    }

    @Override
    public final void run() {
        work();
    }
}
