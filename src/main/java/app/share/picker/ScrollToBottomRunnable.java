/*
 * Scrolls the given VisibleBottomScrollView to its bottom edge through fullScroll(FOCUS_DOWN) each
 * time it runs.
 */
package app.share.picker;

import android.view.View;

import com.fenlerel.android.ui.VisibleBottomScrollView;

public final class ScrollToBottomRunnable implements Runnable {
    public final VisibleBottomScrollView scrollView;

    public ScrollToBottomRunnable(VisibleBottomScrollView scrollView) {
        this.scrollView = scrollView;
    }

    @Override
    public final void run() {
        this.scrollView.fullScroll(View.FOCUS_DOWN);
    }
}
