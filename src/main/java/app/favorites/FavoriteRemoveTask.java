/*
 * Unfavorites a set of entries in the background, then reports the result on the UI side. For each
 * entry it broadcasts a local "dir-update" intent with the entry's URI and the favorite extra set
 * to false, and removes the bookmark keyed by the URI string. Bookmarks are persisted and a
 * bookmarks-updated broadcast is sent once, after the whole loop. onPostExecute builds the
 * message, shows it, and then runs the optional callback.
 */
package app.favorites;

import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.fenlerel.filemano.R;
import com.fenlerel.updatemanager.DirUpdateManager;

import app.accounts.files.FileEntry;
import app.core2.BaseApplication;
import app.tasks.VoidTask;

public final class FavoriteRemoveTask extends VoidTask {

    public final FileEntry[] entries;
    public final Toast toast;
    public final Runnable callback;

    public FavoriteRemoveTask(FileEntry[] entries, Toast toast, Runnable callback) {
        this.entries = entries;
        this.toast = toast;
        this.callback = callback;
    }

    @Override
    public void doInBackground() {
        for (FileEntry entry : entries) {
            Uri uri = entry.getUri();
            Intent intent = new Intent("dir-update");
            intent.putExtra("dir-update-uri", uri);
            intent.putExtra("dir-update-fav", false);
            DirUpdateManager.localBroadcastManager.sendBroadcast(intent);
            BookmarkManager.removeBookmark(entry.getUri().toString(), false);
        }
        BookmarkManager.persistBookmarks();
        BookmarkManager.broadcastBookmarksUpdated();
    }

    @Override
    public void onPostExecute() {
        String message;
        FileEntry[] entries = this.entries;
        if (entries.length > 1) {
            int count = entries.length;
            // count is passed twice: once to choose the plural form and once as the format
            // argument.
            message = BaseApplication.getQuantityStringFormatted(R.plurals.bookmarks_items_removed, count, count);
        } else {
            // With one entry, a root entry gets the folder message and any other entry gets the
            // file message.
            int res = entries[0].isRoot()
                    ? R.string.msg_favorite_removed_folder
                    : R.string.msg_favorite_removed_file;
            message = BaseApplication.getStringRes(res);
        }
        Toast toast = this.toast;
        // A caller-supplied toast is reused by replacing its text; without one, a new long toast
        // is shown.
        if (toast != null) {
            toast.setText(message);
            toast.show();
        } else {
            BaseApplication.showLongToast(message);
        }
        Runnable callback = this.callback;
        if (callback != null)
            callback.run();
    }
}
