/*
 * Phone variant of the sign-up form. restoreFields builds the country code spinner and wires the
 * switch-to-email link. It also prefills the number from saved data or, on older Android, from the
 * SIM line number, with the selected country prefix removed. Usernames are validated as phones and
 * read back with that prefix added. On registration or password reset, pendingVerification saves
 * the code expiry and send time, starts the SMS listener and moves to the matching SMS code
 * dialog. Country-code format errors show a message, and other errors go to SignUpForm.
 */
package account.settings.dialogs;

import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;

import com.google.android.gms.auth.api.credentials.Credential;
import com.fenlerel.connect.client.auth.AccountManagerUtilsKt;
import com.fenlerel.connect.common.io.ApiErrorCode;
import com.fenlerel.connect.common.io.ApiException;
import com.fenlerel.filemano.R;

import app.connect.remote.Result;
import app.core2.SmsReceiver;
import app.helpers.AppHelpers;
import app.login.AccountFeatures;
import connect.login.ConnectClientManager;
import prefs.sync.PrefsUtil;

public class SignUpWithPhoneDialog extends SignUpForm implements AdapterView.OnItemSelectedListener {
    /**
     * Created in restoreFields. getUsernameInput and saveEnteredFields dereference it, so neither
     * may run before the first restore.
     */
    public CountryCodeSpinnerHelper countryCodeSpinner;

    public SignUpWithPhoneDialog(final ConnectClientManager host, SignUpDialog parent, String action, boolean canSkip) {
        super(host, parent, "DialogSignUpWithPhone", R.layout.connect_dialog_signup_phone, action, canSkip);
    }

    @Override
    public void handlePasswordResetError(String nb, ApiException e, boolean bypassValidation) {
        ApiErrorCode errorCode = Result.errorCodeOf(e);
        // Pending verification saves the expiry with type 1, the reset type. It then opens
        // ForgotPasswordVerificationSmsDialog under the root, with source as its phone argument
        // and the prefixed number as the token.
        if (errorCode == ApiErrorCode.pendingVerification) {
            SignUpDialog.saveCodeExpiration(e, 1);
            SmsReceiver.startSmsListener();
            SignUpDialog.saveSendSmsTime();
            showDialogDelayed(new ForgotPasswordVerificationSmsDialog(this.host, getRootDialog(), this.source, getUsernameInput()));
        } else if (errorCode == ApiErrorCode.phoneWrongCountryCode || errorCode == ApiErrorCode.phoneMissingCodeOrWrongFormat) {
            showMessage(R.string.invalid_country_code_msg);
        } else {
            super.handlePasswordResetError(nb, e, bypassValidation);
        }
    }

    @Override
    public void onCredentialReceived(Credential credential) {
        // Unlike the email form there is no fallback name: an empty name leaves the name field as
        // is, focuses it, and sets canOverrideName to false.
        String id = credential.getId();
        getUsernameView().setText(id);
        String name = credential.getName();
        boolean canOverrideName = !TextUtils.isEmpty(name);
        if (canOverrideName) {
            getFullNameView().setText(name);
        } else {
            getFullNameView().requestFocus();
        }
        applyCredential(credential, canOverrideName);
    }

    @Override
    public boolean isValidUsername(String username) {
        // Shows the invalid phone message on failure; unlike the email form, it does not move
        // focus.
        if (!SignUpDialog.isValidPhone(username)) {
            showMessage(R.string.invalid_phone_number);
            return false;
        }
        return true;
    }

    @Override
    public String getUsernameInput() {
        // Combines the selected country code and the typed number through ensureCountryPrefix. The
        // retry task and the reset dialog read the number this way.
        return SignUpDialog.ensureCountryPrefix(this.countryCodeSpinner.getSelectedCountryCode(), getUsernameView().getText().toString());
    }

    @Override
    public void restoreFields(boolean fromList) {
        super.restoreFields(fromList);
        // Spinner and link are wired here rather than in the constructor, so each restore builds a
        // new spinner helper. This dialog is passed to populate and implements
        // OnItemSelectedListener.
        findViewById(R.id.show_sign_up_with_mail).setOnClickListener(new SwitchToEmailClickListener(this));
        this.countryCodeSpinner = new CountryCodeSpinnerHelper(getContext(), (Spinner) findViewById(R.id.country_code_spinner));
        this.countryCodeSpinner.populate(this);
        String phone = SignUpDialog.getEnteredPhone();
        // When nothing was saved, versions before M fall back to the SIM line number. A null
        // result is caught by the emptiness check below.
        if (TextUtils.isEmpty(phone) && Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            TelephonyManager tm = (TelephonyManager) getContext().getSystemService("phone");
            phone = tm.getLine1Number();
        }
        if (!TextUtils.isEmpty(phone) && SignUpDialog.isValidPhone(phone)) {
            // Removes '+' followed by the selected code when present. For example, code 44 with
            // saved text +44123456 leaves 123456, so the field holds only the local part.
            String cc = AppHelpers.newBuilder("+").append(this.countryCodeSpinner.getSelectedCountryCode()).toString();
            if (phone.startsWith(cc)) {
                phone = phone.substring(cc.length());
            }
            getUsernameView().setText(phone);
            // With a number prefilled, focus goes to the name field. Otherwise a hint is
            // requested, unless fromList is true.
            getFullNameView().requestFocus();
        } else if (!fromList) {
            requestCredentialHintWithInput();
        }
    }

    @Override
    public String getInitialUsername() {
        // Returns the last number written by saveUsername under the same key, or an empty string
        // if none.
        return PrefsUtil.openPersonalPrefs("DialogSignUpWithPhone").getString("phoneNumber", "");
    }

    @Override
    public void handleRegisterError(String email, String phoneNumber, String password, ApiException e, boolean bypassValidation) {
        ApiErrorCode errorCode = Result.errorCodeOf(e);
        // Type 2 matches getCodeType of SignUpVerificationSmsDialog. The code dialog opens through
        // SignUpPhoneRetryTask, run with runIfNetworkAvailable.
        if (errorCode == ApiErrorCode.pendingVerification) {
            SignUpDialog.saveCodeExpiration(e, 2);
            SignUpDialog.saveSendSmsTime();
            SmsReceiver.startSmsListener();
            AccountManagerUtilsKt.runIfNetworkAvailable(getActivity(), new SignUpPhoneRetryTask(this));
        } else if (errorCode == ApiErrorCode.tooManyResendValidationRequests) {
            showMessage(R.string.too_many_validation_request);
        } else if (errorCode == ApiErrorCode.phoneWrongCountryCode || errorCode == ApiErrorCode.phoneMissingCodeOrWrongFormat) {
            showMessage(R.string.invalid_country_code_msg);
        } else {
            super.handleRegisterError(email, phoneNumber, password, e, bypassValidation);
        }
    }

    /**
     * Both spinner callbacks land here, so choosing or clearing a country returns focus to the
     * number field.
     */
    public void onCountryCodeChanged() {
        getUsernameView().requestFocus();
    }

    @Override // android.widget.AdapterView.OnItemSelectedListener
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
        onCountryCodeChanged();
    }

    @Override // android.widget.AdapterView.OnItemSelectedListener
    public void onNothingSelected(AdapterView<?> adapterView) {
        onCountryCodeChanged();
    }

    @Override
    public void saveUsername(String username) {
        PrefsUtil.putString3(PrefsUtil.openPersonalPrefs("DialogSignUpWithPhone"), "phoneNumber", username);
    }

    @Override
    public void onDismissRequested() {
        ((AccountFeatures) this.host.config).logSignUpWithPhoneExit();
        super.onDismissRequested();
    }

    @Override
    public void saveEnteredFields() {
        // Stores the typed number without its prefix and, separately under lastEnteredData, the
        // selected country code.
        super.saveEnteredFields();
        String enteredPhone = getUsernameView().getText().toString();
        SignUpDialog.saveEnteredPhone(enteredPhone);
        PrefsUtil.putInt2("lastEnteredData", "enteredCountryCode", this.countryCodeSpinner.getSelectedCountryCode());
    }

    /**
     * Returns 2 for phone; the email dialog returns 1.
     */
    public int getSignupType() {
        return 2;
    }
}
