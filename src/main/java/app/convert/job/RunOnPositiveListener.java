/*
 * Runs its Runnable on any button press, because the button index is never checked. A null
 * runnable makes the press do nothing.
 */
package app.convert.job;

import android.content.DialogInterface;

public final class RunOnPositiveListener implements DialogInterface.OnClickListener {
    public final Runnable runnable;

    public final void onClick(DialogInterface dialog, int which) {
        Runnable runnable = this.runnable;
        if (runnable != null) {
            runnable.run();
        }
    }

    public RunOnPositiveListener(Runnable runnable) {
        this.runnable = runnable;
    }
}
