/*
 * Runs the confirmed password reset: through runIfNetworkAvailable with the dialog's activity, it
 * runs a PasswordResetTask for the dialog and the entered text. The flag passed on is the inverse
 * of isEmail, so phone input gives true.
 */
package account.settings.dialogs;

import com.fenlerel.connect.client.auth.AccountManagerUtilsKt;

public class ForgotPasswordSubmitTask implements Runnable {
    public final ForgotPasswordDialog dialog;
    public final String email;
    public final boolean isEmail;

    public ForgotPasswordSubmitTask(ForgotPasswordDialog dialog, String email, boolean isEmail) {
        this.dialog = dialog;
        this.email = email;
        this.isEmail = isEmail;
    }

    @Override
    public void run() {
        SignUpDialog signUpDialog = dialog;
        AccountManagerUtilsKt.runIfNetworkAvailable(signUpDialog.getActivity(), new PasswordResetTask(signUpDialog, email, !isEmail));
    }
}
