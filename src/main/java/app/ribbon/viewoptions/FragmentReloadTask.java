/*
 * Runnable that, when run, copies the fragment's own content-fully-visible flag onto its container
 * so the two stay in step.
 */
package app.ribbon.viewoptions;

import com.fenlerel.libfilemng.fragment.base.DirFragment;

public final class FragmentReloadTask implements Runnable {
    public final DirFragment fragment;

    @Override
    public final void run() {
        DirFragment fragment = this.fragment;
        fragment.container.setContentFullyVisible(fragment.isContentFullyVisible());
    }

    public FragmentReloadTask(DirFragment fragment2) {
        this.fragment = fragment2;
    }
}
