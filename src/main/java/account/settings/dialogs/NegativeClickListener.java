/*
 * Adapts a Runnable to a dialog button listener and runs it on each click, whatever the button
 * index. showAlertDialog uses it for the neutral button.
 */
package account.settings.dialogs;

import android.content.DialogInterface;

public final class NegativeClickListener implements DialogInterface.OnClickListener {
    public final Runnable action;

    public NegativeClickListener(Runnable runnable) {
        this.action = runnable;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        this.action.run();
    }
}
