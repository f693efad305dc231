/*
 * Background step that clears the status column of every row holding the entry's local Uri and
 * then queues the fragment reload on the UI thread. The rows and their files stay; only the status
 * becomes NULL.
 */
package app.files.offline;

import com.fenlerel.libfilemng.entry.PendingUploadEntry;
import com.fenlerel.office.offline.PendingUploadsFragment;

import net.ixrino.NetworkUtils;

public final class PendingEntryDeleter implements Runnable {
    public final PendingUploadsFragment fragment;
    public final PendingUploadEntry entry;

    public PendingEntryDeleter(PendingUploadsFragment fragment, PendingUploadEntry entry) {
        this.fragment = fragment;
        this.entry = entry;
    }

    private void work() {
        OfflineFilesDatabase db = OfflineFilesDatabase.getInstance();

        db.updateStatus(entry.getLocalUri(), null);
        NetworkUtils.runOnUiThread(fragment.reloadRunnable);
    }

    @Override
    public final void run() {
        work();
    }
}
