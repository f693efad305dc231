/*
 * Runnable that holds an AttachGroupPostLayoutTask and a view group, both fixed at construction;
 * when run, it asks that task's builder to apply the window layout to the view group.
 */
package account.settings.dialogs;

import android.view.ViewGroup;

public final class AttachGroupRunnable implements Runnable {
    public final AttachGroupPostLayoutTask target;
    public final ViewGroup container;

    @Override
    public final void run() {
        AttachGroupPostLayoutTask task = this.target;
        ViewGroup viewGroup = this.container;
        task.builder.applyWindowLayout(viewGroup);
    }

    public AttachGroupRunnable(AttachGroupPostLayoutTask task, ViewGroup viewGroup) {
        this.target = task;
        this.container = viewGroup;
    }
}
