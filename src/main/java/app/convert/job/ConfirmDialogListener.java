/*
 * Handles the confirmation dialog's buttons and decides whether the conversion setup goes ahead.
 */
package app.convert.job;

import android.content.DialogInterface;

import com.fenlerel.fc_common.converter.ConverterActivity;

public final class ConfirmDialogListener implements DialogInterface.OnClickListener {
    public final ConverterActivity activity;

    public final void onClick(DialogInterface dialog, int which) {
        ConverterActivity activity = this.activity;
        // startPending is cleared for every button; only the positive button goes on to the
        // network dialog and prepareConversion.
        activity.startPending = false;
        if (which == DialogInterface.BUTTON_POSITIVE) {
            final ConverterActivity converterActivity = this.activity;
            // prepareConversion() is wrapped in a Runnable, so it runs only when showNetworkDialog
            // invokes that callback, not at the moment the button is pressed.
            ConvertSettings.showNetworkDialog(converterActivity, new Runnable() {
                public final void run() {
                    converterActivity.prepareConversion();
                }
            });
        }
    }

    public ConfirmDialogListener(ConverterActivity a) {
        this.activity = a;
    }
}
