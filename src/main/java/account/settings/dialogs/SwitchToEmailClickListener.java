package account.settings.dialogs;

import android.view.View;

import app.analytics.events.Analytics;
import app.login.AccountFeatures;

import java.util.Objects;

/**
 * Switches from phone to email sign-up. It saves the phone form's entered fields, then opens
 * SignUpWithEmailDialog under the same root with the phone dialog's source, no skip option and no
 * dismiss listener. Last, it sends the switch analytics event.
 */
public class SwitchToEmailClickListener implements View.OnClickListener {
    public final SignUpWithPhoneDialog dialog;

    public SwitchToEmailClickListener(SignUpWithPhoneDialog dialog) {
        this.dialog = dialog;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View v) {
        dialog.saveEnteredFields();
        SignUpWithPhoneDialog signUpWithPhoneDialog = dialog;
        signUpWithPhoneDialog.showDialogDelayed(new SignUpWithEmailDialog(signUpWithPhoneDialog.host, dialog.getRootDialog(), dialog.source, false, null));
        Objects.requireNonNull((AccountFeatures) dialog.host.config);
        Analytics.newEvent("sign_up_with_phone_switch_to_email").send();
    }
}
