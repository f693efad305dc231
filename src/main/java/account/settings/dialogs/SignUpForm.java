/*
 * Abstract sign-up form that collects a username, a full name and a password. Subclasses decide
 * whether the username is an email or a phone number, through four abstract methods. The
 * constructor fills the form with the passed layout, restores the stored name and password, and
 * registers the form as the host's pause listener. Pausing, cancelling and "sign in now" write the
 * name and password back to "lastEnteredData". The next button checks the fields, then runs
 * RegisterTask when the network is available. register() sends registerWithName and routes every
 * result to handleRegisterError.
 */
package account.settings.dialogs;

import android.content.Context;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.LayoutRes;

import com.google.android.gms.auth.api.credentials.Credential;
import com.fenlerel.connect.client.auth.AccountManagerUtilsKt;
import com.fenlerel.connect.common.api.Auth;
import com.fenlerel.connect.common.io.ApiErrorCode;
import com.fenlerel.connect.common.io.ApiException;
import com.fenlerel.filemano.R;

import com.fenlerel.connect.client.utils.ApiErrors;
import app.connect.remote.ErrorCallback;
import app.connect.remote.RemoteApi;
import app.connect.remote.RemoteCall;
import app.core2.BaseApplication;
import app.helpers.AppHelpers;
import app.share.picker.ViewUtils;
import connect.login.ConnectClientManager;
import prefs.sync.PrefsUtil;
import com.fenlerel.connect.client.utils.ConnectLog;

/**
 * This class manages combined sign up dialog with email or phone and password
 */

public abstract class SignUpForm extends CredentialHintDialog implements ConnectClientManager.PauseListener {

    /**
     * Sent as the source of the registration request.
     */
    public String source;

    public SignUpForm(ConnectClientManager host, SignUpDialog parent, String trackingAction, @LayoutRes int layout, String source, boolean initialPhone) {
        super(host, parent, trackingAction, R.string.signup_title, true);

        // Set before the layout is inflated, since the form shows a password.
        disableScreenshots();

        this.source = source;

        LayoutInflater layoutInflater = LayoutInflater.from(getContext());
        // container is where the inherited dialog places its content.
        layoutInflater.inflate(layout, container);

        // A stored invite id switches the subtitle to the invite text that names the app.
        boolean fromInvite = !TextUtils.isEmpty(getFriendInviteId());
        if (fromInvite) {
            TextView view = findViewById(R.id.description);
            ViewUtils.show2(view);
            String human = BaseApplication.get().getString(R.string.app_name);
            String description = BaseApplication.get().getString(R.string.sign_up_invite_subtitle, human);
            view.setText(description);
        }

        findViewById(R.id.next_registration_step).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Fields are saved before validation, so input survives a failed check.
                // Registration also needs isValidUsername, whose feedback is up to the subclass.
                saveEnteredFields();
                if (checkRequiredFields(R.string.please_fill_your_credentials, R.id.username, R.id.password, R.id.full_name)) {
                    String username = getFieldText(R.id.username);
                    if (isValidUsername(username))
                        AccountManagerUtilsKt.runIfNetworkAvailable(getActivity(), new RegisterTask(SignUpForm.this));
                }
            }
        });

        TextView signInNow = findViewById(R.id.sign_in_now);
        signInNow.setPaintFlags(signInNow.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        signInNow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saving first lets confirmDiscardOrClose see the current name and password.
                saveEnteredFields();
                confirmDiscardOrClose();
            }
        });

        // Only the username is filled from the subclass; name and password come from preferences.
        if (initialPhone) {
            getUsernameView().setText(getInitialUsername());
        }

        restoreFields(initialPhone);

        // The host calls onPause on this form until dismissWithParents clears the field.
        host.pauseListener = this;
    }

    @Override
    public void cancel() {
        // Back and outside taps take the same save-and-confirm path as "sign in now" instead of
        // closing at once.
        saveEnteredFields();
        confirmDiscardOrClose();
    }

    @Override
    public void onSaveFailed() {
        // After a failed credential save the keyboard is shown again on the username field.
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(getUsernameView(), InputMethodManager.SHOW_IMPLICIT);
    }

    public String getFullName() {
        return getFullNameView().getText().toString();
    }

    public TextView getFullNameView() {
        return (TextView) findViewById(R.id.full_name);
    }

    public TextView getPasswordView() {
        return (TextView) findViewById(R.id.password);
    }

    public TextView getUsernameView() {
        return (TextView) findViewById(R.id.username);
    }

    /**
     * Empty stored values leave the fields as they are; focus then moves to the first empty field.
     */
    public void restoreFields(boolean initialPhone) {
        String fullName = PrefsUtil.getPrefs("lastEnteredData").getString("enteredName", "");
        if (!TextUtils.isEmpty(fullName))
            getFullNameView().setText(fullName);

        String password = SignUpDialog.getEnteredPassword();
        if (!TextUtils.isEmpty(password))
            getPasswordView().setText(password);

        focusEmptyField();
    }

    /**
     * An existing identity offers a reset-password button for the same username. A null code means
     * registration succeeded and shows a toast. A not-yet-validated identity, if unhandled, opens
     * the resend-validation flow.
     */
    public void handleRegisterError(String username, String fullName, String password, ApiException result, boolean handled) {
        ApiErrorCode error = ApiErrors.errorCodeOf(result);

        if (error == ApiErrorCode.identityAlreadyExists) {
            showMessageWithAction(R.string.error_account_already_exists, R.string.reset_password_btn, new ResetPasswordRunnable(this, username));
            return;
        }

        if (error == null) {
            AppHelpers.showToast(R.string.validation_resend_success_2, Toast.LENGTH_SHORT);
        }
        if (!handled) {
            if (error == ApiErrorCode.identityNotValidatedYet) {
                new AccountDialogHelper(host, host.getLoginHost()).showResendValidation(username);
            } else {
                handleError(error);
            }
        }
    }

    /**
     * A credential with a password fills the password field and then either registers at once or
     * moves focus to the full name. With no password, focus moves to the password field only if a
     * full name is already typed.
     */
    public void applyCredential(Credential data, boolean autoRegister) {
        boolean hasPassword = !TextUtils.isEmpty(data.getPassword());
        if (hasPassword) {
            getPasswordView().setText(data.getPassword());
            if (autoRegister)
                register();
            else
                getFullNameView().requestFocus();
        } else if (!TextUtils.isEmpty(getFullName())) {
            getPasswordView().requestFocus();
        }
    }

    /**
     * Checks username, then full name, then password; focus does not move when all are filled.
     */
    public void focusEmptyField() {
        if (getUsernameView().length() == 0)
            getUsernameView().requestFocus();
        else if (getFullNameView().length() == 0)
            getFullNameView().requestFocus();
        else if (getPasswordView().length() == 0)
            getPasswordView().requestFocus();
    }

    @Override
    public void onPause() {
        // Keeps the name and password in preferences when the host pauses.
        saveEnteredFields();
    }

    /**
     * The username is not written here; subclasses store it in saveUsername during register().
     */
    public void saveEnteredFields() {
        PrefsUtil.putString2("lastEnteredData", "enteredName", getFullName());
        PrefsUtil.putString2("lastEnteredData", "enteredPass", getPasswordView().getText().toString());
    }

    /**
     * The inputs are read once, and the callback keeps those values for the reply. The username is
     * stored before the request goes out.
     */
    public void register() {
        String username = getUsernameInput();
        String fullName = getFullName();
        String password = getPasswordView().getText().toString();

        saveUsername(username);

        ConnectClientManager host = this.host;
        ErrorCallback callback = new ErrorCallback() {
            @Override
            public void handleError(ApiException result, boolean handled) {
                handleRegisterError(username, fullName, password, result, handled);
            }
        };
        String source = this.source;
        ConnectLog.log("signup", username, fullName);
        RemoteApi api = host.getRemoteApi();
        RemoteCall call = api.call(api.create(Auth.class).registerWithName(username, password, fullName));
        AccountManagerUtilsKt.bindToActivity(host.getLoginHost(), call).enqueue(host.new RequestCallback("sign up", callback, source, null));
    }

    /**
     * Stores the username in whichever stored field the subclass uses.
     */
    public abstract void saveUsername(String username);

    /**
     * Username value sent with registration.
     */
    public abstract String getUsernameInput();

    /**
     * Value put in the username field when the form opens with initialPhone set.
     */
    public abstract String getInitialUsername();

    /**
     * Gate before RegisterTask runs; false stops registration.
     */
    public abstract boolean isValidUsername(String username);

    @Override
    public void dismissWithParents() {
        // The pause listener is cleared before dismissal, so the host stops calling onPause on
        // this form.
        host.pauseListener = null;
        super.dismissWithParents();
    }

    /**
     * Hint request id 3 instead of the inherited 1, the same number as the save request id.
     */
    @Override
    public int getHintRequestId() {
        return 3;
    }
}
