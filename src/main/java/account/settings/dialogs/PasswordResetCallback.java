/*
 * Routes a password reset result and the account it was sent for to the dialog's
 * handlePasswordResetError, where a null error code counts as success.
 */
package account.settings.dialogs;

import com.fenlerel.connect.common.io.ApiException;

import app.connect.remote.ErrorCallback;

public class PasswordResetCallback implements ErrorCallback {
    public final SignUpDialog dialog;
    public final String account;

    public PasswordResetCallback(SignUpDialog dialog, String account) {
        this.dialog = dialog;
        this.account = account;
    }

    @Override
    public void handleError(ApiException result, boolean handled) {
        dialog.handlePasswordResetError(account, result, handled);
    }
}
