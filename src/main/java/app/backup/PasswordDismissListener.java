/*
 * Dismiss handler that passes a PasswordDialog's password to a waiting PasteDialogController and
 * wakes it. The listener must really be a PasteDialogController and the dialog a PasswordDialog,
 * or the casts throw.
 */
package app.backup;

import android.content.DialogInterface;

import app.paste.PasteDialogController;

public final class PasswordDismissListener implements DialogInterface.OnDismissListener
{
    public final PasswordDialog.PasswordListener listener;

    public PasswordDismissListener(PasswordDialog.PasswordListener listener)
    {
        this.listener = listener;
    }

    @Override
    public void onDismiss(DialogInterface dialog)
    {
        String password = ((PasswordDialog) dialog).password;
        // hand the password to the waiting controller and wake it up
        PasteDialogController controller = (PasteDialogController) listener;
        // Writing under the controller's monitor before notifyAll lets the woken thread see the
        // new password and the cleared flag.
        synchronized (controller) {
            controller.password = password;
            controller.waiting[0] = false;
            controller.notifyAll();
        }
    }
}
