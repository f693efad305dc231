/*
 * Repositions the fragment's empty view through its delegate, but only while that view is not
 * GONE. The fragment is read from the callback's outer field each time the task runs.
 */
package app.ribbon.viewoptions;

import android.view.View;

import com.fenlerel.libfilemng.fragment.base.DirFragment;

public final class ViewRefreshTask implements Runnable {

    public final DirFragment.LayoutCallback frag;
    public ViewRefreshTask(DirFragment.LayoutCallback callback) {
        this.frag=callback;

    }

    @Override
    public final void run() {
        DirFragment fragment = frag.outer;
        if (fragment.emptyView.getVisibility() != View.GONE) // if the empty view is shown
            fragment.delegate.positionEmptyView(fragment.emptyView);
    }
}
