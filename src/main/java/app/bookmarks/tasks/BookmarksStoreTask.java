/*
 * Runnable that posts the fragment's reloadRunnable to the UI thread, so the reload runs there
 * whichever thread runs this task.
 */
package app.bookmarks.tasks;

import com.fenlerel.libfilemng.fragment.bookmarks.BookmarksFragment;

import net.ixrino.NetworkUtils;

public final class BookmarksStoreTask implements Runnable {

    public final BookmarksFragment fragment;

    public BookmarksStoreTask(BookmarksFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        NetworkUtils.runOnUiThread(fragment.reloadRunnable);
    }
}
