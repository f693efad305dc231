/*
 * Opens the add-email dialog from the account settings screen. It first stores the new dialog in
 * the settings dialog's activeDialog field, so the settings dialog holds a reference to it.
 */
package account.settings.dialogs;

import android.view.View;

import com.fenlerel.office.util.DialogUtils;

public final class SendCodeClickListener implements View.OnClickListener {
    public final AccountSettingsDialog dialog;

    public SendCodeClickListener(AccountSettingsDialog accountSettingsDialog) {
        this.dialog = accountSettingsDialog;
    }

    @Override
    public final void onClick(View view) {
        AccountSettingsDialog dialog = this.dialog;
        DialogUtils.showDialogNow(dialog.activeDialog = new AddEmailDialog(dialog.host, dialog, dialog.userEmail));
    }
}
