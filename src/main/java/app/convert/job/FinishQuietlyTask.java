/*
 * Does the same as the non-positive branch of DialogClickListener. If the owning
 * ConnectionCheckTask has retry set, its activity is finished and exceptions are ignored;
 * otherwise nothing happens.
 */
package app.convert.job;

import android.app.Activity;

import kotlin.jvm.internal.Intrinsics;

public final class FinishQuietlyTask implements Runnable {
    public final ConnectionCheckTask owner;

    public final void run() {
        ConnectionCheckTask task = this.owner;
        Intrinsics.checkNotNullParameter(task, "this$0");
        if (task.retry) {
            Activity activity = task.activity;
            try {
                activity.finish();
            } catch (Exception e) {
            }
        }
    }

    public FinishQuietlyTask(ConnectionCheckTask owner) {
        this.owner = owner;
    }
}
