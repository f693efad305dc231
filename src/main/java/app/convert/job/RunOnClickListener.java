/*
 * Adapts a Runnable to a dialog click callback for every button, ignoring which one was pressed. A
 * null runnable makes the click do nothing.
 */
package app.convert.job;

import android.content.DialogInterface;

public final class RunOnClickListener implements DialogInterface.OnClickListener {
    public final Runnable runnable;

    public final void onClick(DialogInterface dialog, int which) {
        Runnable runnable = this.runnable;
        if (runnable != null) {
            runnable.run();
        }
    }

    public RunOnClickListener(Runnable runnable) {
        this.runnable = runnable;
    }
}
