/*
 * Invalidates and requests layout on a popup two-rows toolbar, its container and the container's
 * first child, all in one run.
 */
package app.menu.overflow;

import android.view.View;

import com.fenlerel.android.ui.tworowsmenu.PopupMenuMSTwoRowsToolbar;

public class ToolbarInvalidateRunnable implements Runnable {

    public final PopupMenuMSTwoRowsToolbar toolbar;

    public ToolbarInvalidateRunnable(PopupMenuMSTwoRowsToolbar toolbar) {
        this.toolbar = toolbar;
    }

    @Override
    public void run() {
        this.toolbar.invalidate();

        if (this.toolbar.container != null) {
            this.toolbar.container.invalidate();

            // Only the first child is refreshed; when there is none, the container itself gets the
            // layout request instead.
            View tb = this.toolbar.container.getChildAt(0);

            if (tb != null) {
                tb.invalidate();
                tb.requestLayout();
            } else {
                this.toolbar.container.requestLayout();
            }

        }

        toolbar.requestLayout();
    }

}
