/*
 * On click, asks the settings dialog's host to resend validation for the stored username. A
 * ResendCallback bound to the same dialog is passed to handle the reply.
 */
package account.settings.dialogs;

import android.view.View;

public final class ForgotPasswordClickListener implements View.OnClickListener {
    public final AccountSettingsDialog dialog;
    public final String username;

    public ForgotPasswordClickListener(AccountSettingsDialog accountSettingsDialog, String username) {
        this.dialog = accountSettingsDialog;
        this.username = username;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        AccountSettingsDialog accountSettingsDialog = this.dialog;
        accountSettingsDialog.host.resendValidation(this.username, new ResendCallback(accountSettingsDialog), 3);
    }
}
