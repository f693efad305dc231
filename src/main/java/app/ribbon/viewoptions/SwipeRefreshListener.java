/*
 * Turns a swipe-to-refresh gesture into a content refresh: each pull calls refreshContent(true) on
 * the stored fragment.
 */
package app.ribbon.viewoptions;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.fenlerel.libfilemng.fragment.base.SwipeToRefreshBasicDirFragment;

public final class SwipeRefreshListener implements SwipeRefreshLayout.OnRefreshListener {
    public final SwipeToRefreshBasicDirFragment fragment;

    @Override
    public final void onRefresh() {
        SwipeToRefreshBasicDirFragment swipeToRefreshBasicDirFragment = this.fragment;
        int i = SwipeToRefreshBasicDirFragment.DEFAULT_FLAG;
        // Passes true on every swipe; what the flag selects is decided inside refreshContent.
        swipeToRefreshBasicDirFragment.refreshContent(true);
    }

    public SwipeRefreshListener(SwipeToRefreshBasicDirFragment fragment2) {
        this.fragment = fragment2;
    }
}
