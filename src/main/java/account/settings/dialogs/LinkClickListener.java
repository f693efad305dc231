package account.settings.dialogs;

import android.view.View;

/**
 * Click handler that carries one value and its email-or-phone flag to the settings dialog's
 * removal confirmation.
 */
public final class LinkClickListener implements View.OnClickListener {
    public final AccountSettingsDialog dialog;
    public final boolean isEmail;
    public final String value;

    public LinkClickListener(AccountSettingsDialog accountSettingsDialog, boolean isEmail, String value) {
        this.dialog = accountSettingsDialog;
        this.isEmail = isEmail;
        this.value = value;
    }

    @Override
    public final void onClick(View view) {
        dialog.confirmRemoveAlias(isEmail, value);
    }
}
