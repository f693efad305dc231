/*
 * Email variant of the sign-up form. It validates the username as an email, remembers the last
 * email in personal prefs, restores the email or asks for a hint on restore, and fills the email
 * and name from a picked credential. Registration results come back through handleRegisterError.
 * It handles success and invalidEmail itself and leaves other errors to SignUpForm. When phone
 * sign-up is enabled, a link saves the entered fields and opens the phone dialog under the same
 * root; otherwise the link is hidden.
 */
package account.settings.dialogs;

import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;

import com.google.android.gms.auth.api.credentials.Credential;
import com.fenlerel.connect.common.io.ApiErrorCode;
import com.fenlerel.connect.common.io.ApiException;
import com.fenlerel.filemano.R;

import app.connect.remote.Result;
import app.helpers.AppHelpers;
import app.login.AccountFeatures;
import connect.login.ConnectClientManager;
import prefs.sync.PrefsUtil;

public class SignUpWithEmailDialog extends SignUpForm {
    public SignUpWithEmailDialog(final ConnectClientManager host, SignUpDialog parent, String source, boolean canSkip, DialogInterface.OnDismissListener onDismissListener) {
        super(host, parent, "DialogSignUpWithMail", R.layout.connect_dialog_signup_email, source, canSkip);
        View withPhone = findViewById(R.id.show_sign_up_with_phone);
        // The cast assumes host.config is an AccountFeatures. When phone sign-up is off, the link
        // is set to GONE and takes no space.
        if (((AccountFeatures) host.config).isPhoneSignUpEnabled()) {
            withPhone.setOnClickListener(new View.OnClickListener() {
                @Override // android.view.View.OnClickListener
                public void onClick(View v) {
                    SignUpWithEmailDialog dialog = SignUpWithEmailDialog.this;
                    // Fields are saved first so a later restoreFields can put the email back.
                    dialog.saveEnteredFields();
                    dialog.showDialogDelayed(new SignUpWithPhoneDialog(dialog.host, dialog.getRootDialog(), dialog.source, false));
                }
            });
        } else {
            withPhone.setVisibility(View.GONE);
        }
        // A null listener leaves the dialog's dismiss listener unchanged.
        if (onDismissListener != null) {
            setOnDismissListener(onDismissListener);
        }
    }

    @Override
    public boolean isValidUsername(String username) {
        // Besides returning false, an invalid email shows a message and focuses the field, so
        // callers need not report it.
        if (!SignUpDialog.isValidEmail(username)) {
            showMessage(R.string.invalid_email_v2);
            getUsernameView().requestFocus();
            return false;
        }
        return true;
    }

    @Override
    public String getUsernameInput() {
        return getUsernameView().getText().toString();
    }

    @Override
    public void restoreFields(boolean fromList) {
        super.restoreFields(fromList);
        String email = SignUpDialog.getEnteredEmail();
        // A saved email is used only if it is still valid. Otherwise a credential hint is
        // requested, unless fromList is true.
        if (!TextUtils.isEmpty(email) && SignUpDialog.isValidEmail(email)) {
            getUsernameView().setText(email);
        } else if (!fromList) {
            requestCredentialHintWithInput();
        }
    }

    @Override
    public String getInitialUsername() {
        // Returns the last email written by saveUsername under the same key, or an empty string if
        // none.
        return PrefsUtil.openPersonalPrefs("DialogSignUpWithEmail").getString("email", "");
    }

    @Override
    public void handleRegisterError(String email, String phoneNumber, String password, ApiException e, boolean bypassValidation) {
        ApiErrorCode errorCode = Result.errorCodeOf(e);
        // A null code means registration succeeded. Signed-in hosts are finished and the chain
        // closed, otherwise entered data is cleared; saveCredentials runs in both cases.
        if (errorCode == null) {
            AppHelpers.showToast(R.string.validation_resend_success_2, 0);
            if (this.host.isSignedIn()) {
                finishHost();
                dismissChain();
            } else {
                SignUpDialog.clearEnteredData();
            }
            saveCredentials(email, password);
            return;
        }
        // A server-side invalidEmail is handled like a local validation failure: message plus
        // focus on the email field.
        if (errorCode == ApiErrorCode.invalidEmail) {
            showMessage(R.string.invalid_email_v2);
            getUsernameView().requestFocus();
            return;
        }
        super.handleRegisterError(email, phoneNumber, password, e, bypassValidation);
    }

    @Override
    public void saveUsername(String username) {
        PrefsUtil.putString3(PrefsUtil.openPersonalPrefs("DialogSignUpWithEmail"), "email", username);
    }

    @Override
    public void onCredentialReceived(Credential credential) {
        // The credential id is used as the email. A non-empty credential name is used as is, and
        // canOverrideName stays true. With no name, the part before '@' becomes the name and
        // canOverrideName is false, so an id like name@domain gives name. Without an '@', the name
        // stays empty.
        String email = credential.getId();
        getUsernameView().setText(email);
        boolean canOverrideName = true;
        String name = credential.getName();
        if (TextUtils.isEmpty(name)) {
            int pos = email.indexOf('@');
            canOverrideName = false;
            if (pos != -1) {
                name = email.substring(0, pos);
            }
        }
        getFullNameView().setText(name);
        applyCredential(credential, canOverrideName);
    }

    @Override
    public void saveEnteredFields() {
        // Saves the email alongside whatever the parent saves, for restoreFields to read back.
        super.saveEnteredFields();
        String enteredEmail = getUsernameView().getText().toString();
        SignUpDialog.saveEnteredEmail(enteredEmail);
    }

    /**
     * Returns 1 for email; the phone dialog returns 2.
     */
    public int getSignupType() {
        return 1;
    }
}
