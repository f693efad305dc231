/*
 * Sign-in form with username and password fields, built on CredentialHintDialog with screenshots
 * disabled. The constructor wires the sign-in, forgot-password and sign-up actions and underlines
 * two labels. It then either pre-fills a given phone as the username or, when the login host is a
 * CredentialClient, requests a saved credential. attemptSignIn serves the button, the password
 * field's done or enter action, and a received credential that has a password. It requires both
 * fields, waits for the network, stores the typed username as the last sign-up email and calls
 * manager.signIn with a SignInCallback.
 */
package account.settings.dialogs;

import android.content.DialogInterface;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.auth.api.credentials.Credential;
import com.fenlerel.connect.client.auth.AccountManagerUtilsKt;
import com.fenlerel.filemano.R;

import connect.login.ConnectClientManager;
import com.fenlerel.connect.client.utils.ThrowingTask;
import app.core.credentials.CredentialClient;
import app.login.LoginDialogsActivity;
import prefs.sync.PrefsUtil;
import com.fenlerel.office.util.DialogUtils;

/**
 * Sign in dialog.
 */
public class SignInCustomDialog extends CredentialHintDialog {

    /**
     * Holds the value given at construction and is never updated from the username field; it is
     * passed to forgot-password, to sign-up and as the last argument of signIn.
     */
    public String email;

    /**
     * Constructor
     *
     * @param manager           Connect manager to be used
     */
    public SignInCustomDialog(final ConnectClientManager manager, SignUpDialog parent, String email, String phone, DialogInterface.OnDismissListener dismissListener /* @Nullable */) {
        super(manager, parent, "DialogSignInCustom", R.string.signin_title, true);

        disableScreenshots();

        this.email = email;

        LayoutInflater inflater = LayoutInflater.from(getContext());
        inflater.inflate(R.layout.connect_dialog_signin_custom, container);

        /*
         * Buttons
         */
        //Sign in
        findViewById(R.id.sign_in).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                attemptSignIn();
            }
        });

        //Forgot password
        TextView forgotPassText = (TextView) findViewById(R.id.forgot_password);
        SpannableString spannableString = new SpannableString(forgotPassText.getText());
        // The underline covers the whole text, from index 0 to its length.
        spannableString.setSpan(new UnderlineSpan(), 0, spannableString.length(), 0);
        forgotPassText.setText(spannableString);

        forgotPassText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes both the construction-time email and the current username text, which may
                // differ.
                ForgotPasswordDialog forgotPasswordDialog = new ForgotPasswordDialog(SignInCustomDialog.this.manager, SignInCustomDialog.this, SignInCustomDialog.this.email, ((TextView) findViewById(R.id.username)).getText());
                DialogUtils.showDialog(forgotPasswordDialog);
            }
        });

        findViewById(R.id.signup_wrapper).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts sign-up verification with a null second argument and this dialog's stored
                // email.
                SignUpDialog.startVerification(SignInCustomDialog.this, null, email);
            }
        });
        ((EditText) findViewById(R.id.password)).setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                if (keyEvent != null) {
                    // Ignoring the key release means that Enter signs in once, on the key down; a
                    // null event, from an IME action, falls through to the done check.
                    if (keyEvent.getAction() == KeyEvent.ACTION_UP) {
                        return false;
                    }

                    if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                        attemptSignIn();
                        return true;
                    }
                }

                if (id == EditorInfo.IME_ACTION_DONE) {
                    attemptSignIn();
                    return true;
                }

                return false;
            }
        });

        TextView signUpWithEmailText = (TextView) findViewById(R.id.sign_up_here_label);
        spannableString = new SpannableString(signUpWithEmailText.getText());
        spannableString.setSpan(new UnderlineSpan(), 0, spannableString.length(), 0);
        signUpWithEmailText.setText(spannableString);

        // The keyboard starts hidden when the window opens, even though focus is moved to a field
        // below.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        // With a phone given, only the password is left to type, so focus moves there and no
        // credential is requested.
        if (phone != null) {
            setUsername(phone);
            findViewById(R.id.password).requestFocus();
        } else {
            LoginDialogsActivity host = this.manager.getLoginHost();

            if (host instanceof CredentialClient) {
                //Deactivate the pending dialog
                if (this.manager.pendingDialog != null) {
                    // The manager's pending dialog is marked inactive before the credential
                    // request starts.
                    this.manager.pendingDialog.active = false;
                }

                //Request a saved credential
                ((CredentialClient) host).requestCredential(2, this);

                //When a new credential is acquired, use it to fill the form
                //If the form is valid, directly sign in.
            }
        }

        // The dismiss listener is optional; null leaves the dialog's existing listener in place.
        if (dismissListener != null) {
            setOnDismissListener(dismissListener);
        }
    }

    @Override
    public void onCredentialReceived(Credential credential) {
        // The credential id fills the username whether or not a password comes with it.
        setUsername(credential.getId());

        String password = credential.getPassword();
        // A non-empty password fills the field and starts sign-in at once; a null or empty one
        // moves focus to the password field for manual entry.
        if (password != null && password.length() > 0) {
            //Check validity
            ((TextView) findViewById(R.id.password)).setText(credential.getPassword());
            attemptSignIn();
        } else {
            //Request the user to enter the password
            findViewById(R.id.password).requestFocus();
        }
    }

    @Override
    public void onSaved() {
        ((TextView) findViewById(R.id.username)).setText("");
    }

    @Override
    public void onSaveFailed() {
        ((TextView) findViewById(R.id.username)).setText("");
    }

    public final void attemptSignIn() {
        // Both fields must be filled before the network check and sign-in run.
        if (checkRequiredFields(R.string.please_fill_your_credentials, R.id.username, R.id.password)) {
            AccountManagerUtilsKt.runIfNetworkAvailable(getActivity(), new ThrowingTask() {
                @Override
                public void execute() throws Throwable {
                    // The fields are read when the task runs, after the network check, not when
                    // sign-in was requested.
                    String email = ((TextView) findViewById(R.id.username)).getText().toString();
                    String password = ((TextView) findViewById(R.id.password)).getText().toString();

                    //Save the signup email
                    PrefsUtil.putString3(PrefsUtil.openPersonalPrefs("DialogSignUpWithEmail"), "email", email);

                    // The local email shadows the field, so the qualified reference passes the
                    // construction-time email, not the typed one.
                    manager.signIn(email, password, new SignInCallback(SignInCustomDialog.this, email, password), SignInCustomDialog.this.email);
                }
            });
        }
    }

    public final void setUsername(String username) {
        ((TextView) findViewById(R.id.username)).setText(username);
    }

    @Override
    public int getHintRequestId() {
        // The same id is passed to requestCredential in the constructor.
        return 2;
    }
}
