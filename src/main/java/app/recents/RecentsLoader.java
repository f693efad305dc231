/*
 * Loader for the recents list. While started, it sits in the store's shared loader set, so each
 * store change calls onContentChanged, which forces a fresh load through getRecentFiles.
 */
package app.recents;

import app.ribbon.viewoptions.DirLoader;
import app.ribbon.viewoptions.DirState;
import app.ribbon.viewoptions.LoadResult;

public class RecentsLoader extends DirLoader {

    @Override
    public void onContentChanged() {
        requestForceReload();
        refreshContent();
    }

    @Override
    public void onStartLoading() {
        RecentFilesStore.loaders.add(this);
        super.onStartLoading();
        // Any pending result is dropped after starting, so the list shown comes from a new load.
        cancelPendingResult();
    }

    @Override
    public void onStopLoading() {
        RecentFilesStore.loaders.remove(this);
        super.onStopLoading();
    }

    @Override
    public LoadResult loadData2(DirState dirState) throws Throwable {
        return new LoadResult(RecentFilesStore.getRecentFiles());
    }
}
