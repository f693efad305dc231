/*
 * Background loader for a file list. Subclasses supply loadData2, and loadInBackground wraps it so
 * that each entry is prepared and its bookmark flag is set. hasDelivered tracks whether a non-null
 * result is showing, so a restart or a content change first delivers null to clear it and then
 * reloads. Any Throwable from loading becomes an error ListResult instead of escaping.
 */
package com.fenlerel.libfilemng.fragment;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.AsyncTaskLoader;

import app.core2.BaseApplication;
import com.fenlerel.libfilemng.bookmarks.BookmarkInfo;
import com.fenlerel.libfilemng.bookmarks.BookmarkManager;
import com.fenlerel.libfilemng.fragment.bookmarks.BookmarksListLoader;
import com.fenlerel.office.filesList.IListEntry;
import com.fenlerel.settings.flags.FeatureFlags;

import java.util.HashSet;
import java.util.List;

public abstract class ListEntryLoader extends AsyncTaskLoader<ListResult<IListEntry>> {

    /**
     * Volatile so that code running in loadInBackground sees the stop flag the main thread sets.
     */
    protected volatile boolean stopped = true;
    private boolean hasDelivered;

    public ListEntryLoader() {
        super(BaseApplication.get());
    }

    public final void notifyContentChanged() {
        super.onContentChanged();
    }

    public void deliverData(ListResult<IListEntry> data) {
        // A null delivery resets the flag, so the next start or change does not clear a second
        // time.
        hasDelivered = data != null;
        super.deliverResult(data);
    }

    @Override
    public void deliverResult(ListResult<IListEntry> data) {
        deliverData(data);
    }

    public abstract ListResult<IListEntry> loadData2() throws Throwable;

    @Override
    public ListResult<IListEntry> loadInBackground() {
        return loadEntriesWithBookmarks();
    }

    public final ListResult<IListEntry> loadEntriesWithBookmarks() {
        ListResult<IListEntry> result;
        try {
            result = loadData2();

            // Bookmarks load only behind the feature flag and never for the bookmarks list itself;
            // with no bookmark list, each entry keeps its bookmarked flag as it was.
            List<BookmarkInfo> bookmarkList = !FeatureFlags.isNotFilemanPackageFlag() ? null :
                    (this instanceof BookmarksListLoader) ? null :
                            BookmarkManager.loadBookmarks(false);

            HashSet<String> bookmarks = null;
            if (bookmarkList != null) {
                bookmarks = new HashSet<String>();
                for (BookmarkInfo b : bookmarkList)
                    bookmarks.add(b.getUri());
            }

            if (result != null && result.getItems() != null) {
                for (IListEntry file : result.getItems()) {
                    file.prepare();
                    if (bookmarks != null) {
                        // Matches on the Uri string, so an entry is marked only when its Uri text
                        // equals a stored bookmark Uri exactly.
                        if (bookmarks.contains(file.getUri().toString()))
                            file.setBookmarked(true);

                        else {
                            file.setBookmarked(false);
                        }
                    }
                }
            }
        }
        catch (Throwable e) {
            // Errors from loadData2, bookmark loading or prepare all end up here and discard any
            // partial result.
            result = new ListResult<IListEntry>(e);
        }
        return result;
    }

    @Override
    public void onContentChanged() {
        // Only a started loader that has data showing gets the clearing null.
        if (hasDelivered && isStarted())
            deliverData(null);
        super.onContentChanged();
    }

    @Override
    public void onStartLoading() {
        stopped = false;
        if (hasDelivered)
            deliverData(null);
        // Always reloads on start; no earlier result is reused.
        forceLoad();
    }

    @Override
    public void onStopLoading() {
        cancelLoad();
        stopped = true;
    }

    public interface ListEntryLoaderCallbacks extends LoaderManager.LoaderCallbacks<ListResult<IListEntry>> {
    }
}
