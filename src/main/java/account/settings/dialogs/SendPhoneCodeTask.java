/*
 * Starts password recovery for the phone number last entered during sign-up. A number without a
 * leading plus gets the last entered country code added through ensureCountryPrefix, and the
 * result is saved back as the entered phone. A ForgotPasswordDialog is then shown, followed by a
 * ForgotPasswordVerificationSmsDialog that takes it as parent, so the SMS step opens on top of it.
 */
package account.settings.dialogs;

import com.fenlerel.connect.client.utils.ThrowingTask;
import com.fenlerel.office.util.DialogUtils;

/**
 * Shows the forgot password dialogs for the entered phone number.
 */
public class SendPhoneCodeTask implements ThrowingTask {

    public final SignInDialog dialog;

    public SendPhoneCodeTask(SignInDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void execute() throws Throwable {
        String phone = SignUpDialog.getEnteredPhone();

        // A number that already starts with "+" is treated as complete and passes through
        // unchanged.
        if (!phone.startsWith("+")) {
            int enteredCountryCode = SignUpDialog.getLastEnteredCountryCode();
            phone = SignUpDialog.ensureCountryPrefix(enteredCountryCode, phone);
        }

        SignUpDialog.saveEnteredPhone(phone);

        ForgotPasswordDialog forgotPasswordDialog = new ForgotPasswordDialog(dialog.manager, dialog, dialog.accountHint, null);
        DialogUtils.showDialog(forgotPasswordDialog);

        ForgotPasswordVerificationSmsDialog forgotPasswordVerificationSmsDialog = new ForgotPasswordVerificationSmsDialog(dialog.manager, forgotPasswordDialog, dialog.accountHint, phone);
        DialogUtils.showDialog(forgotPasswordVerificationSmsDialog);
    }
}
