/*
 * Dialog for adding an email address. It inflates the add-email layout into the inherited
 * container and sets a description that depends on whether a friend invite id is stored. It
 * prefills the email field from the email already entered in SignUpDialog, or asks for a
 * credential hint when none is stored. A received credential's id fills the field and is submitted
 * at once. Submission checks that the field is filled and valid, then runs SignUpTask only when
 * the network is available.
 */
package account.settings.dialogs;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.auth.api.credentials.Credential;
import com.fenlerel.connect.client.auth.AccountManagerUtilsKt;
import com.fenlerel.filemano.R;

import app.core2.BaseApplication;
import connect.login.ConnectClientManager;

public class AddEmailDialog extends CredentialHintDialog {
    public String prefilledEmail;

    @Override
    public int getSaveRequestId() {
        return 1;
    }

    @Override
    public void onCredentialReceived(Credential credential) {
        // The credential id is used as the email and submitted immediately, without waiting for
        // the continue button.
        String id = credential.getId();
        this.getEmailField().setText(id);
        this.submitEmail();
    }

    @Override
    public void onReady() {
        ((InputMethodManager) this.getContext().getSystemService("input_method")).showSoftInput(this.getEmailField(), InputMethodManager.SHOW_IMPLICIT);
    }

    @Override
    public void cancel() {
        // Signed-in users go through confirmDiscardOrClose instead of the dialog closing directly.
        if (this.manager.isSignedIn()) {
            this.confirmDiscardOrClose();
        } else {
            super.cancel();
        }

    }

    public AddEmailDialog(ConnectClientManager manager, SignUpDialog parent, String email) {
        super(manager, parent, "DialogAddEmail", R.string.add_email_address, false);
        this.prefilledEmail = email;
        LayoutInflater.from(this.getContext()).inflate(R.layout.connect_dialog_add_email, this.container);
        View continueButton = this.findViewById(R.id.continue_btn);
        CustomClickListener clickListener = new CustomClickListener(this);
        continueButton.setOnClickListener(clickListener);
        // XOR with true negates isEmpty, so hasInvite is true only when a friend invite id is
        // stored.
        boolean hasInvite = TextUtils.isEmpty(SignUpDialog.getFriendInviteId()) ^ true;
        String description;
        if (!hasInvite) {
            description = BaseApplication.getStringRes(R.string.add_another_email);
        } else {
            description = BaseApplication.getFormattedString(R.string.add_email_invite_subtitle,
                    BaseApplication.getStringRes(R.string.app_name));
        }

        ((TextView) this.findViewById(R.id.description)).setText(description);
        // A stored entered email takes priority, and the credential hint is requested only when
        // that email is empty, so the hint never overwrites existing input.
        String enteredEmail = SignUpDialog.getEnteredEmail();
        if (!TextUtils.isEmpty(enteredEmail)) {
            this.getEmailField().setText(enteredEmail);
        } else {
            this.requestCredentialHintWithInput();
        }

    }

    public final void submitEmail() {
        // Nothing is submitted unless checkRequiredFields returns true for the email field.
        if (this.checkRequiredFields(R.string.enter_email_prompt, R.id.email)) {
            String email = this.getEmailField().getText().toString();
            if (!SignUpDialog.isValidEmail(email)) {
                this.showMessage(R.string.invalid_email_v2);
            } else {
                // The sign-up request runs only if runIfNetworkAvailable finds a network;
                // otherwise SignUpTask is not executed here.
                AccountManagerUtilsKt.runIfNetworkAvailable(this.getActivity(), new SignUpTask(this));
            }
        }

    }

    public final EditText getEmailField() {
        View field = this.findViewById(R.id.email);
        return (EditText) field;
    }
}
