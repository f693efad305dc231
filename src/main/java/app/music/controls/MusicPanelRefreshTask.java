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

    public MusicPanelRefreshTask(MusicTabsController p, DirFragment r, LoadResult i) {
        this.presenter = p;
        this.fragment = r;
        this.result = i;
    }

    @Override
    public final void run() {
        MusicTabsController p = this.presenter;
        DirFragment r = this.fragment;
        LoadResult i = this.result;
        Objects.requireNonNull(p);
        // An open search is closed first. A null result returns to tab 1 and refreshes the title;
        // otherwise the placeholder is hidden, the loader flag follows tab 2 and scrolling is
        // posted.
        if (r.container.isSearchOpen()) {
            r.toggleSearch();
        }
        if (i == null) {
            p.selectedTab = 1;
            p.refreshTitle(r);
        } else {
            // The listing's empty-list placeholder (the base fragment's empty view and its text).
            View placeholderView = r.emptyView;
            if (placeholderView != null) {
                placeholderView.setVisibility(View.INVISIBLE);
                TextView text = r.emptyText;
                // The text is hidden only when the placeholder view exists.
                if (text != null) {
                    text.setVisibility(View.INVISIBLE);
                }
            }
            r.getDirLoader().setShowFolders(p.selectedTab == 2);
            ActivityUtils.runOnUiThread(r.scrollRunnable);
        }
    }
}
