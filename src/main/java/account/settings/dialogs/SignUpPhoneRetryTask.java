package account.settings.dialogs;

import com.fenlerel.filemano.R;

import com.fenlerel.office.util.DialogUtils;
import com.fenlerel.connect.client.utils.ThrowingTask;

/**
 * Opens the SMS code dialog for phone sign-up after registration reports pending verification. It
 * reads the number, country prefix included, from the phone dialog. The dialog's source becomes
 * the phoneNumber argument and the number becomes the token.
 */
public class SignUpPhoneRetryTask implements ThrowingTask {
    public final SignUpWithPhoneDialog phoneDialog;

    public SignUpPhoneRetryTask(SignUpWithPhoneDialog phoneDialog) {
        this.phoneDialog = phoneDialog;
    }

    @Override // app.connect.logging.ThrowingTask
    public void execute() throws Throwable {
        SignUpWithPhoneDialog signUpWithPhoneDialog = this.phoneDialog;
        String number = signUpWithPhoneDialog.getUsernameInput();
        DialogUtils.show(new SignUpVerificationSmsDialog(signUpWithPhoneDialog.host, signUpWithPhoneDialog, signUpWithPhoneDialog.source, R.string.signup_title, number));
    }
}
