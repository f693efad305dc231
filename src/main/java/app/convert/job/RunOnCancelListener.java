/*
 * Adapts a Runnable to a dialog cancel callback. A null runnable is allowed and makes cancelling
 * do nothing.
 */
package app.convert.job;

import android.content.DialogInterface;

public final class RunOnCancelListener implements DialogInterface.OnCancelListener {
    public final Runnable runnable;

    public final void onCancel(DialogInterface dialog) {
        Runnable runnable = this.runnable;
        if (runnable != null) {
            runnable.run();
        }
    }

    public RunOnCancelListener(Runnable runnable) {
        this.runnable = runnable;
    }
}
