/*
 * Clears startPending and then calls prepareConversion(), the same steps ConfirmDialogListener's
 * positive path reaches after the network dialog.
 */
package app.convert.job;

import com.fenlerel.fc_common.converter.ConverterActivity;

public final class ResetAndRefreshTask implements Runnable {
    public final ConverterActivity activity;

    public final void run() {
        ConverterActivity activity = this.activity;
        activity.startPending = false;
        activity.prepareConversion();
    }

    public ResetAndRefreshTask(ConverterActivity a) {
        this.activity = a;
    }
}
