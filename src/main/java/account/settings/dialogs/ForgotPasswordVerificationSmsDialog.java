package account.settings.dialogs;

import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;

import com.fenlerel.connect.client.auth.AccountManagerUtilsKt;
import com.fenlerel.connect.common.api.Auth;
import com.fenlerel.connect.common.io.ApiErrorCode;
import com.fenlerel.connect.common.io.ApiException;
import com.fenlerel.filemano.R;

import com.fenlerel.connect.client.utils.ConnectLog;
import app.connect.remote.RemoteApi;
import app.connect.remote.ErrorCallback;
import app.connect.remote.Result;
import app.core2.BaseApplication;
import connect.login.ConnectClientManager;

import java.util.Objects;

/**
 * Second step of a password reset by phone: the user enters the SMS code and a new password, which
 * are sent together in one reset request. A null error code in the reply counts as success:
 * credentials are saved, entered data is cleared and the dialog chain closes. Any other code goes
 * to the inherited error handling. The title shows verificationToken, which ForgotPasswordDialog
 * fills from its username field. Editing the number goes back to that dialog.
 */
public class ForgotPasswordVerificationSmsDialog extends SmsVerificationDialog {
    public ForgotPasswordVerificationSmsDialog(ConnectClientManager connectClientManager, SignUpDialog signUpDialog, String phoneNumber, String verificationToken) {
        super(connectClientManager, "DialogForgotPasswordVerificationSMS", R.string.forgot_password_screen_title, signUpDialog, phoneNumber, verificationToken, R.layout.connect_dialog_forgot_pass_verification_sms);
        disableScreenshots();
        ((TextView) findViewById(R.id.title)).setText(BaseApplication.get().getString(R.string.forgot_password_phone_verification_title, new Object[]{verificationToken}));
    }

    @Override
    public void onEditPhoneNumber() {
        // Reopens ForgotPasswordDialog under the same root, giving phoneNumber back as
        // phoneOrEmail and verificationToken as the prefill text.
        showDialogDelayed(new ForgotPasswordDialog(this.host, getRootDialog(), this.phoneNumber, this.verificationToken));
    }

    @Override
    public void onAutoFillCode() {
        ((EditText) findViewById(R.id.password)).requestFocus();
    }

    /**
     * Here this submits the reset rather than resending a code, and it needs both the code and the
     * new password.
     */
    @Override
    public void onResendCode() {
        boolean isEmpty = TextUtils.isEmpty(getFieldText(R.id.code_field));
        boolean isEmpty2 = TextUtils.isEmpty(getFieldText(R.id.password));
        // A missing code alone gets the code-only message. Any case with an empty password,
        // whether or not the code is filled, gets the combined message.
        if (isEmpty && !isEmpty2) {
            showMessage(R.string.please_enter_reset_code);
        } else if (isEmpty || isEmpty2) {
            showMessage(R.string.please_enter_reset_code_password);
        } else {
            String code = getCode();
            EditText editText = (EditText) findViewById(R.id.password);
            String password = editText.getText().toString();
            this.sending = true;
            ConnectClientManager connectClientManager = this.host;
            ErrorCallback errorCallback = new ErrorCallback() {
                @Override // app.connect.remote.ErrorCallback
                public void handleError(ApiException apiException, boolean handled) {
                    ForgotPasswordVerificationSmsDialog dialog = ForgotPasswordVerificationSmsDialog.this;
                    ApiErrorCode errorCodeOf = Result.errorCodeOf(apiException);
                    // Null means the reset worked: credentials are saved as verificationToken plus
                    // the new password, entered data is cleared and the whole chain is dismissed.
                    if (errorCodeOf == null) {
                        dialog.saveCredentials(dialog.verificationToken, password);
                        SignUpDialog.clearEnteredData();
                        dialog.dismissChain();
                        return;
                    }
                    // Other codes go to the inherited handleError together with the handled flag.
                    dialog.handleError(errorCodeOf, handled);
                }
            };
            String phone = this.phoneNumber;
            Objects.requireNonNull(connectClientManager);
            ConnectLog.log("resetPasswordWithToken");
            RemoteApi authClient = connectClientManager.getAuthClient();
            // The reset call is wrapped with a progress indicator on the login host. It runs with
            // a PendingCallback that carries a log label, the callback above and the phone number.
            AccountManagerUtilsKt.withProgress(connectClientManager.getLoginHost(), authClient.newCall(authClient.createService(Auth.class).resetPasswordAttempt(this.verificationToken, code, password))).execute(connectClientManager.new PendingCallback("sign in forget password", errorCallback, phone, null));
        }
    }

    /**
     * Returns 1, the same type the forgot-password paths pass to saveCodeExpiration, so a resend
     * stores its expiry under that type.
     */
    @Override
    public int getCodeType() {
        return 1;
    }
}
