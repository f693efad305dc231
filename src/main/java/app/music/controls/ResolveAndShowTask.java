/*
 * Background task that turns a URI into a FileEntry with UriOps.getEntry. On success it passes the
 * entry to BookmarkManager.addFavorites with a ShowDrawerRunnable built from this task and the
 * drawer.
 */
package app.music.controls;

import android.net.Uri;

import app.backup.UriOps;
import app.favorites.BookmarkManager;
import app.accounts.files.FileEntry;
import app.tasks.ResultTask;

import com.fenlerel.files.NorveTroBrowserWithDrawer;

public class ResolveAndShowTask extends ResultTask {

    public final MusicController owner;
    public final Uri uri;
    public final NorveTroBrowserWithDrawer drawer;

    public ResolveAndShowTask(MusicController owner, Uri uri, NorveTroBrowserWithDrawer drawer) {
        this.owner = owner;
        this.uri = uri;
        this.drawer = drawer;
    }

    @Override
    public Object compute() {
        return UriOps.getEntry(uri, null);
    }

    @Override
    public void onPostExecute(Object o) {
        FileEntry fileEntry = (FileEntry) o;
        // A null entry ends the task quietly; otherwise the two middle arguments to addFavorites
        // are passed as null.
        if (fileEntry != null) {
            ShowDrawerRunnable task = new ShowDrawerRunnable(this, drawer);
            BookmarkManager.addFavorites(task, null, null, fileEntry);
        }
    }
}
