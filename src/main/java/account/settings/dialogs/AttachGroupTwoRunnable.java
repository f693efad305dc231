/*
 * Runnable that holds a LayoutChangeListener and a view group, both fixed at construction; when
 * run, it asks that listener's builder to apply the window layout to the view group.
 */
package account.settings.dialogs;

import android.view.ViewGroup;

public final class AttachGroupTwoRunnable implements Runnable {
    public final LayoutChangeListener target;
    public final ViewGroup container;

    @Override
    public final void run() {
        LayoutChangeListener task = this.target;
        ViewGroup viewGroup = this.container;
        task.builder.applyWindowLayout(viewGroup);
    }

    public AttachGroupTwoRunnable(LayoutChangeListener task, ViewGroup viewGroup) {
        this.target = task;
        this.container = viewGroup;
    }
}
