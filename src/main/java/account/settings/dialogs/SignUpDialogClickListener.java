package account.settings.dialogs;

import android.view.View;

import java.util.Objects;

/**
 * On click, clears sign-up data saved through SignUpDialog and then has the settings dialog show
 * its verification dialog, so that flow starts without earlier entries.
 */
public final class SignUpDialogClickListener implements View.OnClickListener {
    public final AccountSettingsDialog dialog;

    public SignUpDialogClickListener(AccountSettingsDialog accountSettingsDialog) {
        this.dialog = accountSettingsDialog;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        AccountSettingsDialog accountSettingsDialog = this.dialog;
        // Fails fast with a NullPointerException if the listener was built without a dialog.
        Objects.requireNonNull(accountSettingsDialog);
        SignUpDialog.clearEnteredData();
        accountSettingsDialog.showVerificationDialog();
    }
}
