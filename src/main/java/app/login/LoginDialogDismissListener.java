/*
 * When the dialog it is attached to is dismissed, sets the activity's _loginDialog to null,
 * whatever dialog that field holds then.
 */
package app.login;

import android.content.DialogInterface;

public final class LoginDialogDismissListener implements DialogInterface.OnDismissListener {
    public final LoginDialogsActivity activity;

    public LoginDialogDismissListener(LoginDialogsActivity loginDialogsActivity) {
        this.activity = loginDialogsActivity;
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        activity._loginDialog = null;
    }
}
