/*
 * Task that opens the sign-up flow from the sign-in dialog, either by email or by phone depending
 * on isSignUp.
 */
package account.settings.dialogs;

import com.fenlerel.filemano.R;

import com.fenlerel.connect.client.utils.ThrowingTask;
import com.fenlerel.office.util.DialogUtils;

public class SignUpAction implements ThrowingTask {

    public final SignInDialog presenter;
    public final boolean isSignUp;

    public SignUpAction(SignInDialog presenter, boolean isSignUp) {
        this.presenter = presenter;
        this.isSignUp = isSignUp;
    }

    @Override
    public void execute() throws Throwable {
        // With false, email sign-up opens with the sign-in dialog's dismiss listener. With true,
        // phone sign-up opens and the SMS verification dialog is stacked on top of it at once.
        if (!this.isSignUp) {
            DialogUtils.show(
                    new SignUpWithEmailDialog(this.presenter.manager, this.presenter, this.presenter.accountHint, false,
                            this.presenter.dismissListener));
        } else {
            SignUpWithPhoneDialog signUpWithPhoneDialog = new SignUpWithPhoneDialog(this.presenter.manager, this.presenter,
                    this.presenter.accountHint, false);
            DialogUtils.show(signUpWithPhoneDialog);
            // The number to verify is rebuilt from stored state: ensureCountryPrefix combines the
            // last entered country code with the entered phone.
            int lastEnteredCountryCode = SignUpDialog.getLastEnteredCountryCode();
            String fullPhoneNumber = SignUpDialog.ensureCountryPrefix(lastEnteredCountryCode, SignUpDialog.getEnteredPhone());
            // The verification dialog takes the phone dialog as its parent and is shown after it.
            DialogUtils.show(new SignUpVerificationSmsDialog(this.presenter.manager, signUpWithPhoneDialog,
                    this.presenter.accountHint, R.string.signup_title, fullPhoneNumber));
        }
    }

}
