/*
 * Starts loading the entry only after a connection check. ConnectionCheckTask gets two actions:
 * one that runs the load on a background thread, and one that finishes the activity.
 */
package app.convert.job;

import com.fenlerel.fc_common.converter.ConverterActivity;
import com.fenlerel.fc_common.converter.ConverterActivity.LoadEntryTask;

public final class ShowDialogTask implements Runnable {
    public final LoadEntryTask owner;

    public final void run() {
        final LoadEntryTask owner = this.owner;
        final ConverterActivity activity = owner.activity;
        StartConverterServiceTask startAction = new StartConverterServiceTask(owner);
        Runnable finishAction = () -> activity.finish();
        ConnectionCheckTask.Companion.checkAndRun(activity, startAction, finishAction);
    }

    public ShowDialogTask(LoadEntryTask owner) {
        this.owner = owner;
    }
}
