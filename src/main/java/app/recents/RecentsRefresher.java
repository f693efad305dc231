/*
 * Runnable that reloads the fragment's recents loader. It first sets the fragment's first visible
 * URI as the open target.
 */
package app.recents;

import com.fenlerel.libfilemng.fragment.base.DirFragment;
import com.fenlerel.libfilemng.fragment.recent.FcRecentsFragment;

public final class RecentsRefresher implements Runnable {
    public final FcRecentsFragment fragment;

    public RecentsRefresher(FcRecentsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        DirFragment fragment = this.fragment;
        fragment.dirLoader.setOpenTarget(fragment.getFirstVisibleUri(), false, false);
        fragment.dirLoader.refreshContent();
    }
}
