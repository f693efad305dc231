/*
 * Defers work on a view group: when run, it posts an AttachGroupRunnable to the group's message
 * queue, so that runnable runs later on the UI thread.
 */
package account.settings.dialogs;

import android.view.ViewGroup;

public class AttachGroupPostLayoutTask implements Runnable {
    public final ConnectDialog builder;
    public final ViewGroup group;

    public AttachGroupPostLayoutTask(ConnectDialog builder, ViewGroup group) {
        this.builder = builder;
        this.group = group;
    }

    @Override
    public void run() {
        group.post(new AttachGroupRunnable(this, group));
    }
}
