/*
 * Adapts a Runnable to a dialog dismiss listener, running it on each dismissal; a null Runnable
 * makes dismissal do nothing.
 */
package app.storage.locations.ui;

import android.content.DialogInterface;

public final class OnDismissRunner implements DialogInterface.OnDismissListener {
    public final Runnable dismissAction;

    public OnDismissRunner(Runnable dismissAction) {
        this.dismissAction = dismissAction;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        if (dismissAction != null)
            dismissAction.run();
    }
}
