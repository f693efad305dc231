/*
 * Error handler for saving a phone number, mapping API error codes to what AddPhoneNumberDialog
 * does next. Three codes get specific handling; all others go to the dialog's generic handleError
 * unless the error is silent.
 */
package account.settings.dialogs;

import com.fenlerel.connect.client.auth.AccountManagerUtilsKt;
import com.fenlerel.connect.common.io.ApiErrorCode;
import com.fenlerel.connect.common.io.ApiException;
import com.fenlerel.filemano.R;

import app.core2.SmsReceiver;
import app.connect.remote.ErrorCallback;
import app.connect.remote.Result;

public final class SavePhoneErrorCallback implements ErrorCallback {

    public final AddPhoneNumberDialog presenter;

    public SavePhoneErrorCallback(AddPhoneNumberDialog presenter) {
        this.presenter = presenter;
    }

    @Override
    public final void handleError(ApiException e, boolean silent) {
        AddPhoneNumberDialog presenter = this.presenter;
        ApiErrorCode code = Result.errorCodeOf(e);
        // pendingVerification is treated as the next step, not as a failure. The code expiry from
        // the exception and the send time are stored, the SMS listener is started, and
        // ConfirmPhoneTask opens the verification dialog when a network is available.
        if (code == ApiErrorCode.pendingVerification) {
            SignUpDialog.saveCodeExpiration(e, 3);
            SignUpDialog.saveSendSmsTime();
            SmsReceiver.startSmsListener();
            AccountManagerUtilsKt.runIfNetworkAvailable(presenter.getActivity(), new ConfirmPhoneTask(presenter));
        } else if (code == ApiErrorCode.identityAlreadyExists) {
            presenter.showMessage(R.string.number_already_used_message);
        } else if (code == ApiErrorCode.phoneMissingCodeOrWrongFormat) {
            presenter.showMessage(R.string.invalid_phone_number);
        } else if (!silent) {
            presenter.handleError(code);
        }

    }
}
