/*
 * Adapts an ErrorCallback onto PhoneVerificationSmsDialog: each ApiException is reduced to its
 * error code with Result.errorCodeOf, and that code is passed with the unchanged silent flag to
 * the dialog's handleError.
 */
package account.settings.dialogs;

import com.fenlerel.connect.common.io.ApiException;

import app.connect.remote.ErrorCallback;
import app.connect.remote.Result;

public final class AccountErrorCallback implements ErrorCallback {

    public final PhoneVerificationSmsDialog handler;

    public AccountErrorCallback(PhoneVerificationSmsDialog handler) {
        this.handler = handler;
    }

    @Override
    public final void handleError(ApiException e, boolean silent) {
        PhoneVerificationSmsDialog dialog = this.handler;
        dialog.handleError(Result.errorCodeOf(e), silent);
    }

}
