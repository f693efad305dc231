/*
 * Runnable that calls updateContent on the fragment, on whichever thread runs it. Only after that
 * returns does it post the fragment's reloadRunnable to the UI thread.
 */
package app.bookmarks.tasks;

import com.fenlerel.libfilemng.fragment.bookmarks.BookmarksFragment;

import net.ixrino.NetworkUtils;

public final class BookmarksUpdateTask implements Runnable {

    public final BookmarksFragment fragment;

    public BookmarksUpdateTask(BookmarksFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        fragment.updateContent();

        NetworkUtils.runOnUiThread(fragment.reloadRunnable);
    }
}
