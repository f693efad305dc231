/*
 * Task that asks the manager to resend the verification SMS for the dialog's token and code type,
 * reporting the outcome to a VerificationResultCallback. The resend is skipped while the dialog's
 * sending flag is set.
 */
package account.settings.dialogs;

import com.fenlerel.connect.client.utils.ThrowingTask;

public class SendSmsAgainAction implements ThrowingTask {

    public final SmsVerificationDialog dialog;

    public SendSmsAgainAction(SmsVerificationDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void execute() throws Throwable {
        if (!this.dialog.sending) {
            this.dialog.manager.resendValidation(this.dialog.verificationToken,
                    new VerificationResultCallback(this.dialog),
                    this.dialog.getCodeType());
        }
    }

}
