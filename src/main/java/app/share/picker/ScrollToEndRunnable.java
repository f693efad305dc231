/*
 * Each run smooth-scrolls the bread crumbs to horizontal offset 1000000 and vertical offset 0.
 */
package app.share.picker;

import com.fenlerel.android.ui.BreadCrumbs;

public class ScrollToEndRunnable implements Runnable {
    public final BreadCrumbs breadCrumbs;

    public ScrollToEndRunnable(BreadCrumbs breadCrumbs) {
        this.breadCrumbs = breadCrumbs;
    }

    @Override
    public void run() {
        this.breadCrumbs.smoothScrollTo(1000000, 0);
    }
}
