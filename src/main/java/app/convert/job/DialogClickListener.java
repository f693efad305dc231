/*
 * Dialog button handler that acts for a ConnectionCheckTask, using that task's activity and its
 * retry flag.
 */
package app.convert.job;

import android.app.Activity;
import android.content.DialogInterface;

import kotlin.jvm.internal.Intrinsics;

public final class DialogClickListener implements DialogInterface.OnClickListener {
    public final ConnectionCheckTask owner;

    public final void onClick(DialogInterface dialog, int which) {
        ConnectionCheckTask task = this.owner;
        Intrinsics.checkNotNullParameter(task, "this$0");
        // Positive reopens the network dialog with this task as callback; other buttons
        // finish when retry is set.
        if (which == DialogInterface.BUTTON_POSITIVE) {
            ConvertSettings.showNetworkDialog(task.activity, task);
        } else if (task.retry) {
            Activity activity = task.activity;
            try {
                // Any exception from finish() is swallowed, so pressing the button never throws
                // out of the dialog callback.
                activity.finish();
            } catch (Exception e) {
            }
        }
    }

    public DialogClickListener(ConnectionCheckTask owner) {
        this.owner = owner;
    }
}
