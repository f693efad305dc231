/*
 * Clears the activity's startPending flag, the same flag ConfirmDialogListener clears, and then
 * finishes the activity.
 */
package app.convert.job;

import com.fenlerel.fc_common.converter.ConverterActivity;

public final class ReleaseAndFinishTask implements Runnable {
    public final ConverterActivity activity;

    public final void run() {
        ConverterActivity activity = this.activity;
        activity.startPending = false;
        activity.finish();
    }

    public ReleaseAndFinishTask(ConverterActivity a) {
        this.activity = a;
    }
}
