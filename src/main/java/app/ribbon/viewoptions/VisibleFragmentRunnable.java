/*
 * Runnable that refreshes the fragment's visible state only if the fragment is still visible when
 * it runs, so a late-posted refresh after hiding does nothing.
 */
package app.ribbon.viewoptions;

import com.fenlerel.libfilemng.fragment.base.BasicDirFragment;

public final class VisibleFragmentRunnable implements Runnable {
    public final BasicDirFragment fragment;

    @Override
    public final void run() {
        BasicDirFragment basicDirFragment = this.fragment;
        if (basicDirFragment.isVisible()) {
            basicDirFragment.refreshVisibleState();
        }
    }

    public VisibleFragmentRunnable(BasicDirFragment basicDirFragment) {
        this.fragment = basicDirFragment;
    }
}
