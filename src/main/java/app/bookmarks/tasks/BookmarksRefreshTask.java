/*
 * Runnable that refreshes the bookmarks fragment's loader. Before refreshing, it passes the
 * fragment's first visible URI to setOpenTarget.
 */
package app.bookmarks.tasks;

import com.fenlerel.libfilemng.fragment.bookmarks.BookmarksFragment;

public final class BookmarksRefreshTask implements Runnable {

    public final BookmarksFragment fragment;

    public BookmarksRefreshTask(BookmarksFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        fragment.dirLoader.setOpenTarget(fragment.getFirstVisibleUri(), false, false);
        fragment.dirLoader.refreshContent();
    }
}
