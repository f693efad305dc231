package account.settings.dialogs;

import android.view.View;

/**
 * Continue button handler that validates and submits the e-mail address.
 */
public final class CustomClickListener implements View.OnClickListener {

    public final AddEmailDialog dialog;

    public CustomClickListener(AddEmailDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        this.dialog.submitEmail();
    }
}
