/*
 * Dialog handler that cancels one pending upload. It removes the entry's task and updates or
 * cancels the pending notification. It then deletes the entry's rows and files and cancels its
 * uploads on a background thread, and finally reloads the list.
 */
package app.files.offline;

import android.app.Activity;
import android.content.DialogInterface;
import android.net.Uri;

import com.fenlerel.libfilemng.entry.PendingUploadEntry;
import com.fenlerel.office.offline.PendingUploadsFragment;

import app.accounts.files.FileEntry;
import app.core2.SharedServices;
import app.favorites.BookmarkManager;
import app.tasks.BgThread;
import net.ixrino.NetworkUtils;

public final class PendingClickListener implements DialogInterface.OnClickListener {
    public final PendingUploadsFragment fragment;
    public final FileEntry fe;

    public PendingClickListener(PendingUploadsFragment fragment, FileEntry fe) {
        this.fragment = fragment;
        this.fe = fe;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        final PendingUploadsFragment f = fragment;
        Uri cloudUri = fe.getUri();
        FileEntry fe2 = null;
        Activity activity = f.getLifecycleActivity();
        // fe and every element of pendingEntries must be PendingUploadEntry instances, or these
        // casts throw ClassCastException.
        int taskId = ((PendingUploadEntry) fe).getTaskId();
        OfflineFileHelper.removeTask(activity, taskId);
        // Picks the first other entry that has no status and a different Uri; its parent id
        // becomes the notification title, and when none is left the notification is cancelled.
        for (FileEntry x : f.pendingEntries) {
            PendingUploadEntry p = ((PendingUploadEntry) x);
            if (p.getStatus() != null || p.getUri().equals(fe.getUri())) {
                continue;
            }
            fe2 = p;
            break;
        }
        if (fe2 == null) {
            OfflineFileHelper.cancelPendingNotification();
        } else {
            String newTitle = ((PendingUploadEntry) fe2).getParentId();
            OfflineFileHelper.showPendingNotification(newTitle, true);
        }

        BgThread t = new BgThread(new UriCleanupTask(cloudUri));
        t.start();

        // Entries without a file id also go through the favorites call and notify the share
        // listener that this pending file was cancelled.
        if (fe.getFileId() == null) {
            BookmarkManager.addFavoritesAsync(null, fe);
            SharedServices.fileShareListener.onPendingFileCancels(fe.getUri().toString());
        }

        NetworkUtils.runOnUiThread(f.reloadRunnable);
    }

}
