/*
 * Wraps a ConnectionCheckTask as a separate Runnable whose run() simply calls the task's own
 * run().
 */
package app.convert.job;

import kotlin.jvm.internal.Intrinsics;

public final class RunTask implements Runnable {
    public final ConnectionCheckTask owner;

    public final void run() {
        ConnectionCheckTask task = this.owner;
        Intrinsics.checkNotNullParameter(task, "this$0");
        task.run();
    }

    public RunTask(ConnectionCheckTask owner) {
        this.owner = owner;
    }
}
