package account.settings.dialogs;

import android.widget.TextView;

import com.fenlerel.connect.common.io.ApiErrorCode;
import com.fenlerel.filemano.R;

import connect.login.ConnectClientManager;
import app.core2.BaseApplication;

/**
 * Add phone code verification dialog.
 */
public class PhoneVerificationSmsDialog extends SmsVerificationDialog {

    /**
     * Constructor
     *
     * @param manager           Connect manager to be used
     * @param parent            Parent sign up dialog
     * @param phoneNumber       The phone number for which to request verification
     * @param verificationToken The verification token from remote service
     */
    public PhoneVerificationSmsDialog(ConnectClientManager manager, SignUpDialog parent, String phoneNumber, String verificationToken) {
        super(manager, "DialogAddPhoneVerificationSMS", R.string.add_phone_number, parent, verificationToken, phoneNumber, R.layout.connect_dialog_add_phone_verification_sms);
        String phoneNumberBelongsMessage = BaseApplication.get().getString(R.string.phone_number_belongs_to_you_message, phoneNumber);
        ((TextView) findViewById(R.id.number_belongs_text)).setText(phoneNumberBelongsMessage);
    }

    @Override
    public int getCodeType() {
        return 3;
    }

    @Override
    public void onEditPhoneNumber() {
        // Reopens number entry under the root sign-up dialog with the current number, instead of
        // stacking on this dialog.
        AddPhoneNumberDialog addPhoneNumberDialog = new AddPhoneNumberDialog(manager, getRootDialog(), phoneNumber);
        showDialogDelayed(addPhoneNumberDialog);
    }

    @Override
    public void handleError(ApiErrorCode errorCode, boolean isSyncMessage) {

        //If verification was successful
        if (errorCode == null) {
            // A null error code means the code was accepted. What happens next depends on whether
            // verification also signed the user in.
            if (manager.isSignedIn()) {
                //We should now be signed in
                finishHost();
                dismissChain();
            } else {
                //We should not be signed in
                SignUpDialog.clearEnteredData();
                // Clears the stored phone and country first so they do not prefill a later flow.
                getRootDialog().onReady();
                dismissWithParents();
            }

            return;
        }

        super.handleError(errorCode, isSyncMessage);
    }

    @Override
    public void onAutoFillCode() {
        // An auto-filled code is submitted through the same path as a manually entered one.
        onResendCode();
    }

    @Override
    public void onResendCode() {
        // Sends the entered code for verification. Nothing is sent while the code field is empty,
        // and sending is marked before the call starts.
        if (checkRequiredFields(R.string.please_enter_verification_code, R.id.code_field)) {
            sending = true;
            manager.verifyAccount(verificationToken, getCode(), new AccountErrorCallback(PhoneVerificationSmsDialog.this), phoneNumber);
        }
    }
}
