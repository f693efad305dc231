/*
 * Collects an email address or phone number and starts a password reset once the user confirms.
 * The submit button validates the input and shows a confirmation whose text depends on email
 * versus phone; choosing continue runs ForgotPasswordSubmitTask. Reset errors come back through
 * handlePasswordResetError. It sends pending phone verifications to the SMS code dialog, offers
 * sign-up for unknown accounts and passes the rest to the parent class. At construction the
 * username field is prefilled from the given text, from a saved phone, or from a credential hint.
 */
package account.settings.dialogs;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.auth.api.credentials.Credential;
import com.fenlerel.connect.common.io.ApiErrorCode;
import com.fenlerel.connect.common.io.ApiException;
import com.fenlerel.filemano.R;

import com.fenlerel.office.util.DialogUtils;
import app.connect.remote.Result;
import app.core2.SmsReceiver;
import connect.login.ConnectClientManager;

public class ForgotPasswordDialog extends CredentialHintDialog {
    public String phoneOrEmail;

    public ForgotPasswordDialog(ConnectClientManager connectClientManager, SignUpDialog signUpDialog, String phoneOrEmail, CharSequence charSequence) {
        super(connectClientManager, signUpDialog, "DialogForgotPassword", R.string.forgot_password_screen_title, true);
        this.phoneOrEmail = phoneOrEmail;
        LayoutInflater.from(getContext()).inflate(R.layout.connect_dialog_forgot_pass, this.container);
        findViewById(R.id.submit).setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public void onClick(View view) {
                ForgotPasswordDialog forgotPasswordDialog = ForgotPasswordDialog.this;
                String trim = forgotPasswordDialog.getUsernameField().getText().toString();
                boolean isValidEmail = SignUpDialog.isValidEmail(trim);
                // Email is checked first, and phone only when the text is not a valid email, so
                // text that passes both checks is treated as an email.
                if (isValidEmail || SignUpDialog.isValidPhone(trim)) {
                    int forgot_pass_description_new_msg = isValidEmail ? R.string.forgot_pass_description_new_msg : R.string.forgot_pass_phone_description;
                    Context context = forgotPasswordDialog.getContext();
                    // Cancel only closes the confirmation. The reset starts on continue, through
                    // ForgotPasswordSubmitTask, with the checked text and whether it was an email.
                    ConnectDialog.showConfirmDialog(context, 0, context.getString(forgot_pass_description_new_msg), R.string.continue_btn, new ForgotPasswordSubmitTask(forgotPasswordDialog, trim, isValidEmail), R.string.cancel);
                    return;
                }
                forgotPasswordDialog.showMessage(R.string.invalid_email_phone_string);
            }
        });
        // Prefill order: explicit text passed in wins. Next, when a valid code was saved, the
        // previously entered phone is used. Otherwise a credential hint is requested, and its
        // result arrives in onCredentialReceived.
        if (!TextUtils.isEmpty(charSequence)) {
            getUsernameField().setText(charSequence);
        } else if (SignUpDialog.hasValidCode()) {
            getUsernameField().setText(SignUpDialog.getEnteredPhone());
        } else {
            requestCredentialHintWithInput();
        }
    }

    @Override
    public void handlePasswordResetError(String account, ApiException apiException, boolean handled) {
        ApiErrorCode errorCodeOf = Result.errorCodeOf(apiException);
        // Only a phone account with pendingVerification goes to SMS verification. The code expiry
        // (type 1), the SMS listener, the send time and the phone are set up first, then the code
        // dialog is shown with the field text as its token argument.
        if (errorCodeOf == ApiErrorCode.pendingVerification && SignUpDialog.isValidPhone(account)) {
            SignUpDialog.saveCodeExpiration(apiException, 1);
            SmsReceiver.startSmsListener();
            SignUpDialog.saveSendSmsTime();
            SignUpDialog.saveEnteredPhone(account);
            DialogUtils.show(new ForgotPasswordVerificationSmsDialog(this.host, this, this.phoneOrEmail, getUsernameField().getText().toString()));
        } else if (errorCodeOf != null && errorCodeOf.in(ApiErrorCode.identityNotFound, ApiErrorCode.accountNotFound)) {
            showMessageWithAction(R.string.error_account_not_exist, R.string.signup_button, new ShowSignUpRunnable(this, account, this.phoneOrEmail));
        } else if (errorCodeOf != ApiErrorCode.phoneWrongCountryCode && errorCodeOf != ApiErrorCode.phoneMissingCodeOrWrongFormat) {
            super.handlePasswordResetError(account, apiException, handled);
        } else {
            showMessage(R.string.invalid_country_code_msg);
        }
    }

    @Override
    public void onCredentialReceived(Credential credential) {
        getUsernameField().setText(credential.getId());
    }

    @Override
    public void cancel() {
        // Entered sign-up data stored by SignUpDialog is cleared before the normal cancel, so it
        // is not reused later.
        SignUpDialog.clearEnteredData();
        super.cancel();
    }

    /**
     * Looks the view up on each call instead of caching it.
     */
    public final TextView getUsernameField() {
        return (TextView) findViewById(R.id.username);
    }
}
