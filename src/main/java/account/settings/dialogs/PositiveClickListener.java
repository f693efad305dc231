/*
 * Adapts a Runnable to a dialog button listener for showAlertDialog's positive button, running it
 * on each click whatever the button index.
 */
package account.settings.dialogs;

import android.content.DialogInterface;

public final class PositiveClickListener implements DialogInterface.OnClickListener {
    public final Runnable action;

    public PositiveClickListener(Runnable runnable) {
        this.action = runnable;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        this.action.run();
    }
}
