/*
 * Runnable that refreshes the fragment's resumed state only if the fragment is still resumed when
 * it runs, so a late-posted refresh after pausing does nothing.
 */
package app.ribbon.viewoptions;

import com.fenlerel.libfilemng.fragment.base.BasicDirFragment;

public final class ResumedFragmentRunnable implements Runnable {
    public final BasicDirFragment fragment;

    @Override
    public final void run() {
        BasicDirFragment basicDirFragment = this.fragment;
        if (basicDirFragment.isResumed()) {
            basicDirFragment.refreshResumedState();
        }
    }

    public ResumedFragmentRunnable(BasicDirFragment basicDirFragment) {
        this.fragment = basicDirFragment;
    }
}
