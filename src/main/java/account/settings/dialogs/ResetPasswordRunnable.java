/*
 * Action behind the reset button on the "account already exists" message. It resets the password
 * of the account that registration rejected.
 */
package account.settings.dialogs;

import com.fenlerel.connect.client.auth.AccountManagerUtilsKt;

public class ResetPasswordRunnable implements Runnable {
    public final SignUpForm form;
    public final String account;

    public ResetPasswordRunnable(SignUpForm form, String account) {
        this.form = form;
        this.account = account;
    }

    @Override
    public void run() {
        SignUpDialog dialog = form;
        String account = this.account;
        // Phone-shaped accounts use the reset request endpoint and others plain reset; the task
        // runs only when the network is available.
        boolean useResetRequest = SignUpDialog.isValidPhone(account);
        AccountManagerUtilsKt.runIfNetworkAvailable(dialog.getActivity(), new PasswordResetTask(dialog, account, useResetRequest));
    }
}
