package account.settings.dialogs;

import android.view.View;
import android.widget.TextView;

import com.fenlerel.connect.common.io.ApiErrorCode;
import com.fenlerel.connect.common.io.ApiException;
import com.fenlerel.filemano.R;

import app.analytics.events.Analytics;
import app.connect.remote.ErrorCallback;
import app.connect.remote.Result;
import app.core2.BaseApplication;
import app.login.AccountFeatures;
import connect.login.ConnectClientManager;

import java.util.Objects;

/**
 * Final step of phone sign-up: the user enters the SMS code, verifyAccount sends it, and the reply
 * is routed through handleError. A null code means success: credentials are saved with the
 * password stored earlier and the dialog chain closes. Buttons let the user edit the number,
 * switch to email sign-up or leave with confirmation. The constructor puts verificationToken into
 * the ownership message.
 */
public class SignUpVerificationSmsDialog extends SmsVerificationDialog {
    public SignUpVerificationSmsDialog(ConnectClientManager connectClientManager, SignUpDialog signUpDialog, String phoneNumber, int title, final String verificationToken) {
        super(connectClientManager, "DialogSignUpVerificationSMS", title, signUpDialog, phoneNumber, verificationToken, R.layout.connect_dialog_signup_verification_sms);
        ((TextView) findViewById(R.id.number_belongs_text)).setText(BaseApplication.get().getString(R.string.phone_number_belongs_to_you_message, new Object[]{verificationToken}));
    }

    @Override
    public void onEditPhoneNumber() {
        // Reopens SignUpWithPhoneDialog under the same root, with phoneNumber as its action
        // argument and canSkip true.
        showDialogDelayed(new SignUpWithPhoneDialog(this.host, getRootDialog(), this.phoneNumber, true));
    }

    @Override
    public void setupButtons() {
        super.setupButtons();
        findViewById(R.id.signup_with_email).setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public void onClick(View view) {
                SignUpVerificationSmsDialog signUpVerificationSmsDialog = SignUpVerificationSmsDialog.this;
                // Switches to email sign-up with phoneNumber as the source, no skip option and no
                // dismiss listener, then logs the switch event.
                signUpVerificationSmsDialog.showDialogDelayed(new SignUpWithEmailDialog(signUpVerificationSmsDialog.host, signUpVerificationSmsDialog.getRootDialog(), signUpVerificationSmsDialog.phoneNumber, false, null));
                Objects.requireNonNull((AccountFeatures) signUpVerificationSmsDialog.host.config);
                Analytics.newEvent("sign_up_with_phone_switch_to_email").send();
            }
        });
        findViewById(R.id.show_signin).setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public void onClick(View view) {
                SignUpVerificationSmsDialog.this.confirmDiscardOrClose();
            }
        });
    }

    @Override
    public void handleError(ApiErrorCode apiErrorCode, boolean silent) {
        // Null means verification succeeded. Credentials pair the token with the password
        // SignUpDialog stored earlier. A signed-in host is also finished; otherwise entered data
        // is cleared. The chain is dismissed in both cases.
        if (apiErrorCode == null) {
            saveCredentials(this.verificationToken, SignUpDialog.getEnteredPassword());
            if (this.host.isSignedIn()) {
                finishHost();
                dismissChain();
                return;
            }
            SignUpDialog.clearEnteredData();
            dismissChain();
            return;
        }
        super.handleError(apiErrorCode, silent);
    }

    @Override
    public void onAutoFillCode() {
        // An auto-filled code is submitted at once.
        onResendCode();
    }

    @Override
    public void onResendCode() {
        // Nothing is sent until checkRequiredFields accepts the code field.
        if (checkRequiredFields(R.string.please_enter_reset_code, R.id.code_field)) {
            this.sending = true;
            // The reply's error code, or null on success, is fed back into this dialog's
            // handleError.
            this.host.verifyAccount(this.verificationToken, getCode(), new ErrorCallback() {
                @Override // app.connect.remote.ErrorCallback
                public void handleError(ApiException apiException, boolean handled) {
                    SignUpVerificationSmsDialog.this.handleError(Result.errorCodeOf(apiException), handled);
                }
            }, this.phoneNumber);
        }
    }

    /**
     * Leaving logs the phone sign-up exit before the normal dismiss handling.
     */
    @Override
    public void onDismissRequested() {
        ((AccountFeatures) this.host.config).logSignUpWithPhoneExit();
        super.onDismissRequested();
    }

    /**
     * Returns 2, the type phone registration passes to saveCodeExpiration.
     */
    @Override
    public int getCodeType() {
        return 2;
    }
}
