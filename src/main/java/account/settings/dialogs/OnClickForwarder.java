/*
 * View click listener that calls submitEmail on its AddEmailDialog on every click.
 */
package account.settings.dialogs;

import android.view.View;

public final class OnClickForwarder implements android.view.View.OnClickListener {
    public final AddEmailDialog dialog;

    public OnClickForwarder(AddEmailDialog addEmailDialog) {
        this.dialog = addEmailDialog;
    }

    @Override
    public final void onClick(View view) {
        this.dialog.submitEmail();
    }
}
