package account.settings.dialogs;

import com.fenlerel.connect.common.io.ApiErrorCode;
import com.fenlerel.connect.common.io.ApiException;
import com.fenlerel.filemano.R;

import app.connect.remote.ErrorCallback;
import app.connect.remote.Result;

/**
 * Handles the sign-in result for SignInCustomDialog. A null error code means success: the entered
 * email and password are saved as credentials and the dialog chain closes. Known error codes map
 * to specific messages, an unvalidated identity offers to resend validation for the email, and an
 * unknown account or identity offers a sign-up action. Remaining errors reach the dialog's generic
 * handler only when they are not sync exceptions.
 */
public class SignInCallback implements ErrorCallback {

    public final SignInCustomDialog dialog;
    public final String email;
    public final String password;

    public SignInCallback(SignInCustomDialog dialog, String email, String password) {
        this.dialog = dialog;
        this.email = email;
        this.password = password;
    }

    @Override
    public void handleError(ApiException errorCodeException, boolean isSyncException) {
        ApiErrorCode errorCode = Result.errorCodeOf(errorCodeException);

        // Success ends here, so none of the error branches below runs after the credentials are
        // saved.
        if (errorCode == null) {
            dialog.saveCredentials(email, password);
            dialog.dismissChain();
            return;
        }

        if (errorCode.in(ApiErrorCode.passwordDoesNotMatch)) {
            dialog.showMessage(R.string.error_password_mismatch);
        } else if (errorCode.in(ApiErrorCode.phoneWrongCountryCode) || errorCode == ApiErrorCode.phoneMissingCodeOrWrongFormat) {
            dialog.showMessage(R.string.invalid_country_code_msg);
        } else if (errorCode.in(ApiErrorCode.lockedOutAfterFailedSignIns)) {
            dialog.showMessage(R.string.locked_account_after_failed_sing_ins);
        } else if (errorCode.in(ApiErrorCode.identityNotValidatedYet)) {
            AccountDialogHelper helper = new AccountDialogHelper(dialog.manager, dialog.getContext(), dialog);
            helper.showResendValidation(email);
        } else if (errorCode.in(ApiErrorCode.accountNotFound, ApiErrorCode.identityNotFound)) {
            // The sign-up action gets both the email typed for this attempt and the email the
            // dialog was built with, which may differ.
            dialog.showMessageWithAction(R.string.error_account_not_exist, R.string.signup_button, new ShowSignUpRunnable(dialog, email, dialog.email));
        } else if (!isSyncException) {
            dialog.handleError(errorCode);
        }
    }
}
