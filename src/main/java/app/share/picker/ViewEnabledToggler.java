package app.share.picker;

import android.view.View;

/**
 * Keeps the view disabled between the scroll listener's disable() and enable() calls.
 */
public class ViewEnabledToggler implements MouseWheelRecyclerView.ScrollListener {
    public final View view;

    public ViewEnabledToggler(View view) {
        this.view = view;
    }

    @Override
    public void disable() {
        this.view.setEnabled(false);
    }

    @Override
    public void enable() {
        this.view.setEnabled(true);
    }
}
