/*
 * Asks an SMS verification dialog to send its code again by passing SendSmsAgainAction and the
 * dialog's activity to runIfNetworkAvailable.
 */
package account.settings.dialogs;

import com.fenlerel.connect.client.auth.AccountManagerUtilsKt;

public final class ValidateRunnable implements Runnable {
    public final SmsVerificationDialog dialog;

    public ValidateRunnable(SmsVerificationDialog smsVerificationDialog) {
        this.dialog = smsVerificationDialog;
    }

    @Override
    public final void run() {
        SmsVerificationDialog smsVerificationDialog = this.dialog;
        AccountManagerUtilsKt.runIfNetworkAvailable(smsVerificationDialog.getActivity(), new SendSmsAgainAction(smsVerificationDialog));
    }
}
