/*
 * Reloads the settings dialog's profile after a change to the account succeeds. An error is shown
 * only if no earlier layer handled it.
 */
package account.settings.dialogs;

import com.fenlerel.connect.common.io.ApiErrorCode;
import com.fenlerel.connect.common.io.ApiException;

import com.fenlerel.connect.client.utils.ApiErrors;
import app.connect.remote.ErrorCallback;

public final class SignUpCompleteCallback implements ErrorCallback {
    public final AccountSettingsDialog dialog;

    public SignUpCompleteCallback(AccountSettingsDialog accountSettingsDialog) {
        this.dialog = accountSettingsDialog;
    }

    @Override
    public final void handleError(ApiException apiException, boolean handled) {
        AccountSettingsDialog dialog = this.dialog;
        // The callback is called for success too, which it marks with a null error code.
        ApiErrorCode error = ApiErrors.errorCodeOf(apiException);
        if (error == null) {
            dialog.refreshProfile();
        } else if (!handled) {
            dialog.handleError(error);
        }
    }
}
