/*
 * Shows the outcome of a resend-verification request in the account settings dialog.
 */
package account.settings.dialogs;

import android.widget.Toast;

import com.fenlerel.connect.common.io.ApiErrorCode;
import com.fenlerel.connect.common.io.ApiException;
import com.fenlerel.filemano.R;

import com.fenlerel.connect.client.utils.ApiErrors;
import app.connect.remote.ErrorCallback;

public final class ResendCallback implements ErrorCallback {
    public final AccountSettingsDialog dialog;

    public ResendCallback(AccountSettingsDialog accountSettingsDialog) {
        this.dialog = accountSettingsDialog;
    }

    @Override
    public final void handleError(ApiException apiException, boolean handled) {
        AccountSettingsDialog dialog = this.dialog;
        ApiErrorCode error = ApiErrors.errorCodeOf(apiException);
        // A null error code means the resend succeeded, shown as a long toast.
        if (error == null) {
            Toast.makeText(dialog.getContext(), R.string.validation_resend_success_2, Toast.LENGTH_LONG).show();
        } else if (error == ApiErrorCode.identityAlreadyValidated) {
            dialog.showMessage(R.string.verification_already_passed);
        } else if (!handled) {
            dialog.handleError(error);
        }
    }
}
