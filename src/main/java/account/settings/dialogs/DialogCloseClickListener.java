/*
 * Click listener that confirms a ConnectDialog's pending step, so a step must be pending when it
 * fires.
 */
package account.settings.dialogs;

import android.view.View;

public class DialogCloseClickListener implements View.OnClickListener {
    public final ConnectDialog dialog;

    public DialogCloseClickListener(ConnectDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        this.dialog.confirm();
    }
}
