package app.share.picker;

import android.view.View;

/**
 * Keeps the view disabled while the list scrolls: from onBeforeScroll to onAfterScroll.
 */
public class ViewEnabledToggler implements MouseWheelRecyclerView.ScrollListener {
    public final View view;

    public ViewEnabledToggler(View view) {
        this.view = view;
    }

    @Override
    public void onBeforeScroll() {
        this.view.setEnabled(false);
    }

    @Override
    public void onAfterScroll() {
        this.view.setEnabled(true);
    }
}
