/*
 * Runnable that refreshes the music panel's fragment after a load, first closing any open search.
 * With no result it resets the presenter to tab 1 and refreshes the title. With a result it hides
 * the empty placeholder, sets folder display by the selected tab and posts the fragment's scroll
 * runnable to the UI thread.
 */
package app.music.controls;

import android.view.View;
import android.widget.TextView;

import app.about.utils.ActivityUtils;
import app.ribbon.viewoptions.LoadResult;

import com.fenlerel.libfilemng.fragment.base.DirFragment;

import java.util.Objects;

public final class MusicPanelRefreshTask implements Runnable {
    public final MusicTabsController presenter;
    public final DirFragment fragment;
    public final LoadResult result;

    public MusicPanelRefreshTask(MusicTabsController presenter, DirFragment fragment, LoadResult result) {
        this.presenter = presenter;
        this.fragment = fragment;
        this.result = result;
    }

    @Override
    public final void run() {
        Objects.requireNonNull(presenter);
        if (fragment.container.isSearchOpen()) {
            fragment.toggleSearch();
        }
        // A null result is taken as the cue to fall back to tab 1 rather than update the listing.
        if (result == null) {
            presenter.selectedTab = 1;
            presenter.refreshTitle(fragment);
        } else {
            // The listing's empty-list placeholder (the base fragment's empty view and its text).
            View placeholderView = fragment.emptyView;
            if (placeholderView != null) {
                placeholderView.setVisibility(View.INVISIBLE);
                TextView text = fragment.emptyText;
                if (text != null) {
                    text.setVisibility(View.INVISIBLE);
                }
            }
            // Folders are shown only when tab 2 is selected; tab 1 lists no folders.
            fragment.getDirLoader().setShowFolders(presenter.selectedTab == 2);
            ActivityUtils.runOnUiThread(fragment.scrollRunnable);
        }
    }
}
