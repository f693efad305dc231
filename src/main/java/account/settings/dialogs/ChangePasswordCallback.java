/*
 * Receives the outcome of a password change request. A null error code means success: the new
 * password is saved as the current account's credential and a password-change broadcast is sent. A
 * password mismatch shows its own message. Other errors go to the dialog's generic handler only
 * when they are not sync exceptions, so sync errors of other kinds show nothing here.
 */
package account.settings.dialogs;

import com.fenlerel.connect.common.io.ApiErrorCode;
import com.fenlerel.connect.common.io.ApiException;
import com.fenlerel.filemano.R;

import app.connect.account.auth.AccountHelper;
import app.connect.remote.ErrorCallback;
import app.connect.remote.Result;

/**
 * Change password callback.
 */
public class ChangePasswordCallback implements ErrorCallback {

    public final ChangePasswordDialog dialog;
    public final String newPassword;


    public ChangePasswordCallback(ChangePasswordDialog dialog, String newPassword) {
        this.dialog = dialog;
        this.newPassword = newPassword;
    }

    @Override
    public void handleError(ApiException errorCodeException, boolean isSyncException) {
        ApiErrorCode errorCode = Result.errorCodeOf(errorCodeException);

        if (errorCode == null) {
            dialog.saveCredentials(dialog.manager.getAccountId(), newPassword);
            AccountHelper.sendPasswordChangeBroadcast();
        } else if (errorCode == ApiErrorCode.passwordDoesNotMatch) {
            dialog.showMessage(R.string.error_password_mismatch);
        } else if (!isSyncException) {
            dialog.handleError(errorCode);
        }

    }
}
