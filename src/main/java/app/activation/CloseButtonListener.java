/*
 * Handles the premium dialog's close tap: it accepts the EULA if that has not happened yet, then
 * dismisses the dialog it was built with.
 */
package app.activation;

import android.view.View;

import app.eula.EulaUtils;

public class CloseButtonListener implements View.OnClickListener {

    private final GoPremiumDialog2 dialog;

    public CloseButtonListener(GoPremiumDialog2 dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        if (!EulaUtils.isAccepted()) {
            EulaUtils.accept();
        }
        dialog.dismiss();
    }
}
