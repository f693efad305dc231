/*
 * Collects a phone number as a sign-up step. The constructor inflates the layout, fills the
 * country-code spinner and pre-fills the number field from the last entered phone, or on Android
 * before M from the device's line number; if no valid number results, it asks for a credential
 * hint instead. Submitting goes through validateAndSubmit. That method stores the entered data,
 * checks that the field is filled and that the full number with its country prefix is valid, then
 * runs SavePhoneNumberTask once the network is available. The dialog registers itself as the
 * manager's pause listener in the constructor and clears that in dismissWithParents, so onPause
 * saves the entered data only while the dialog is registered.
 */
package account.settings.dialogs;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.auth.api.credentials.Credential;
import com.fenlerel.connect.client.auth.AccountManagerUtilsKt;
import com.fenlerel.filemano.R;

import connect.login.ConnectClientManager;
import connect.login.ConnectManager;
import app.core2.BaseApplication;
import app.login.AccountFeatures;
import prefs.sync.PrefsUtil;

/**
 * Add phone number registration step dialog.
 */
public class AddPhoneNumberDialog extends CredentialHintDialog implements ConnectManager.PauseListener, AdapterView.OnItemSelectedListener {

    /**
     * Created in the constructor before any method reads the selected country code;
     * getFullPhoneNumber and saveEnteredData both depend on it being set.
     */
    public CountryCodeSpinnerHelper countryCodeHelper;
    public String phoneNumber;

    /**
     * Constructor
     *
     * @param manager Connect manager to be used
     */
    public AddPhoneNumberDialog(ConnectClientManager manager, SignUpDialog parent, String phoneNumber) {
        super(manager, parent, "DialogAddPhoneNumber", R.string.add_phone_number, true);

        this.phoneNumber = phoneNumber;

        LayoutInflater inflater = LayoutInflater.from(getContext());
        // The layout must be inflated into the container before any findViewById call below, or
        // those lookups would find nothing.
        inflater.inflate(R.layout.connect_dialog_add_phone_number, container);

        findViewById(R.id.next_registration_step).setOnClickListener(new ContinueClickListener(this));

        String appName = BaseApplication.get().getString(R.string.app_name);
        // An empty friend invite id selects the plain subtitle, otherwise the invite subtitle;
        // both are formatted with the app name as their argument.
        int description = TextUtils.isEmpty(SignUpDialog.getFriendInviteId()) ? R.string.add_number_subtitle : R.string.add_phone_invite_subtitle;
        String phoneSubtitle = BaseApplication.get().getString(description, appName);
        TextView descriptionTextView = findViewById(R.id.description);
        descriptionTextView.setText(phoneSubtitle);

        Spinner countryCodeSpinner = findViewById(R.id.country_code_spinner);
        countryCodeHelper = new CountryCodeSpinnerHelper(getContext(), countryCodeSpinner);
        // Populated before the pre-fill step below, which reads the selected country code to strip
        // a matching prefix.
        countryCodeHelper.populate(AddPhoneNumberDialog.this);

        getPhoneField().requestFocus();

        //Use the given phone number
        String number = SignUpDialog.getEnteredPhone();
        //Before Android M, if no number was entered, use the one known to the device
        if (TextUtils.isEmpty(number) && Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            //Use the phone number stored on this device
            TelephonyManager telephonyManager = (TelephonyManager) getContext().getSystemService(Context.TELEPHONY_SERVICE);
            // getLine1Number may give null or an empty string; the TextUtils.isEmpty check below
            // covers both, falling through to the credential hint request.
            number = telephonyManager.getLine1Number();
        }

        //If we have a valid phone number
        if (!TextUtils.isEmpty(number) && SignUpDialog.isValidPhone(number)) {
            //No need to ask for it
            String countryPrefix = new StringBuilder("+").append(countryCodeHelper.getSelectedCountryCode()).toString();

            // Only a prefix matching the selected country is removed, because the spinner already
            // supplies it: with code 44, "+441234" becomes "1234", while "+11234" is kept whole.
            if (number.startsWith(countryPrefix)) {
                number = number.substring(countryPrefix.length());
            }

            //Use it
            getPhoneField().setText(number);
        } else {
            //Ask the user for a phone number
            requestCredentialHintWithInput();
        }

        // Lets the manager call onPause, which saves the entered data; dismissWithParents sets
        // this back to null.
        manager.pauseListener = this;
    }

    @Override
    public int getSaveRequestId() {
        return 2;
    }

    @Override
    public void onCredentialReceived(Credential credential) {
        // The credential id is taken as the phone number and submitted at once, without waiting
        // for the user to confirm it.
        String phoneNumber = credential.getId();
        EditText editText = getPhoneField();
        editText.setText(phoneNumber);
        validateAndSubmit();
    }

    @Override
    public void cancel() {
        // Saving first keeps the typed number and country even if the user then discards the
        // dialog.
        saveEnteredData();
        confirmDiscardOrClose();
    }

    public void showKeyboard() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(getPhoneField(), InputMethodManager.SHOW_IMPLICIT);
    }

    public final EditText getPhoneField() {
        return (EditText) findViewById(R.id.phoneNumber);
    }

    public final String getFullPhoneNumber() {
        String number = getPhoneField().getText().toString();
        // The field holds only the local part; the prefix comes from the spinner's current
        // selection at call time.
        return SignUpDialog.ensureCountryPrefix(countryCodeHelper.getSelectedCountryCode(), number);
    }

    public final void validateAndSubmit() {
        // Runs before validation, so even an invalid or empty entry is stored as the last entered
        // phone.
        saveEnteredData();

        // Continues only when the phone field passes checkRequiredFields, which is given the
        // message to use for an empty field.
        if (checkRequiredFields(R.string.please_enter_phone_number, R.id.phoneNumber)) {
            String fullPhoneNumber = getFullPhoneNumber();
            if (!SignUpDialog.isValidPhone(fullPhoneNumber)) {
                showMessage(R.string.invalid_phone_number);
            } else {
                // The save task runs only when the network is available to the dialog's activity.
                AccountManagerUtilsKt.runIfNetworkAvailable(getActivity(), new SavePhoneNumberTask(AddPhoneNumberDialog.this));
            }
        }
    }

    public final void saveEnteredData() {
        SignUpDialog.saveEnteredPhone(getPhoneField().getText().toString());
        // The country code is stored under the "lastEnteredData" preferences, alongside the phone
        // saved by saveEnteredPhone.
        PrefsUtil.save("lastEnteredData", "enteredCountryCode", countryCodeHelper.getSelectedCountryCode());
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
        // Picking a country, or clearing the selection, returns focus to the number field so
        // typing can continue.
        getPhoneField().requestFocus();
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
        getPhoneField().requestFocus();
    }

    @Override
    public void onPause() {
        saveEnteredData();
    }

    @Override
    public void onDismissRequested() {
        ((AccountFeatures) manager.config).logSignUpWithPhoneExit();
        // The exit is logged before the base dismissal runs.
        super.onDismissRequested();
    }

    @Override
    public void dismissWithParents() {
        // Cleared before the base dismissal, so a later pause no longer reaches this closed
        // dialog.
        manager.pauseListener = null;
        super.dismissWithParents();
    }
}
