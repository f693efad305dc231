/*
 * Task wrapper that lets runIfNetworkAvailable invoke the dialog's abstract onResendCode, which
 * each SmsVerificationDialog subclass implements.
 */
package account.settings.dialogs;

import com.fenlerel.connect.client.utils.ThrowingTask;

public class ResendSmsAction implements ThrowingTask {

    public final SmsVerificationDialog dialog;

    public ResendSmsAction(SmsVerificationDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void execute() throws Throwable {
        this.dialog.onResendCode();
    }

}
