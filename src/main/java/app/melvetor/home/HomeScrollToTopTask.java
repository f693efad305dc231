/*
 * Runnable bound to a home fragment that scrolls the fragment's recycler view back to position
 * zero, the first item, when run.
 */
package app.melvetor.home;

import com.fenlerel.files.home.MelveTorFragment;

public final class HomeScrollToTopTask implements Runnable {
    public final MelveTorFragment fragment;

    @Override
    public final void run() {
        fragment.recyclerView.scrollToPosition(0);
    }

    public HomeScrollToTopTask(MelveTorFragment melveTorFragment) {
        fragment = melveTorFragment;
    }
}
