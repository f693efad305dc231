package account.settings.dialogs;

import android.widget.Toast;

import com.fenlerel.connect.common.io.ApiErrorCode;
import com.fenlerel.connect.common.io.ApiException;
import com.fenlerel.filemano.R;

import app.connect.remote.ErrorCallback;
import app.connect.remote.Result;
import app.core2.SmsReceiver;

import java.util.Objects;

/**
 * Handles the reply to an SMS code resend for a verification dialog. pendingVerification means a
 * new SMS went out: the countdown restarts, the send time and code expiry are saved, the SMS
 * listener starts and a toast confirms. The three rate-limit codes show the too-many-requests
 * message. Other codes show a country-code message or go to the dialog's handleError.
 */
public final class VerificationResultCallback implements ErrorCallback {
    public final SmsVerificationDialog dialog;

    public VerificationResultCallback(SmsVerificationDialog smsVerificationDialog) {
        this.dialog = smsVerificationDialog;
    }

    @Override // app.connect.remote.ErrorCallback
    public final void handleError(ApiException apiException, boolean handled) {
        SmsVerificationDialog smsVerificationDialog = this.dialog;
        int i = SmsVerificationDialog.DEFAULT_VALUE;
        Objects.requireNonNull(smsVerificationDialog);
        ApiErrorCode errorCodeOf = Result.errorCodeOf(apiException);
        if (errorCodeOf == ApiErrorCode.pendingVerification) {
            smsVerificationDialog.startCountdown(241);
            SignUpDialog.saveSendSmsTime();
            SmsReceiver.startSmsListener();
            // The expiry is stored under the dialog's getCodeType: 1 for
            // ForgotPasswordVerificationSmsDialog and 2 for SignUpVerificationSmsDialog.
            SignUpDialog.saveCodeExpiration(apiException, smsVerificationDialog.getCodeType());
            Toast.makeText(smsVerificationDialog.getContext(), R.string.sms_sent, Toast.LENGTH_LONG).show();
        } else if (errorCodeOf == null || !errorCodeOf.in(ApiErrorCode.tooManyResendValidationRequests, ApiErrorCode.tooManyResetPasswordRequests, ApiErrorCode.tooManyResetPasswordAttempts)) {
            if (errorCodeOf == ApiErrorCode.phoneWrongCountryCode || errorCodeOf == ApiErrorCode.phoneMissingCodeOrWrongFormat) {
                smsVerificationDialog.showMessage(R.string.invalid_country_code_msg);
            } else if (!handled && errorCodeOf != ApiErrorCode.identityAlreadyValidated) {
                smsVerificationDialog.handleError(errorCodeOf);
            }
        } else {
            smsVerificationDialog.showMessage(R.string.too_many_validation_request);
        }
    }
}
