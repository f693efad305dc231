/*
 * When the Apple sign-in dialog is dismissed, reports a CanceledException to its auth callback if
 * one is set. It then clears the callback, so a later dismiss finds null and sends no second
 * failure.
 */
package account.settings.dialogs;

import android.content.DialogInterface;

import com.fenlerel.office.exceptions.CanceledException;

public final class CancelOnDismissListener implements DialogInterface.OnDismissListener {
    public final AppleSignInDialog dialog;

    public CancelOnDismissListener(AppleSignInDialog appleSignInDialog) {
        this.dialog = appleSignInDialog;
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        AppleSignInDialog appleSignInDialog = this.dialog;
        AppleSignInDialog.AuthCallback authCallback = appleSignInDialog.authCallback;
        if (authCallback != null) {
            authCallback.onFailure(new CanceledException(false));
        }
        appleSignInDialog.authCallback = null;
    }
}
