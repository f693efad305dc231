/*
 * Closes the converter activity and ignores any exception finish() throws, so a failure while
 * closing never reaches whoever runs the task.
 */
package app.convert.job;

import app.login.LoginDialogsActivity;

import com.fenlerel.fc_common.converter.ConverterActivity;

import java.util.Objects;

public final class FinishActivityQuietlyTask implements Runnable {
    public final ConverterActivity activity;

    public final void run() {
        LoginDialogsActivity activity = this.activity;
        Objects.requireNonNull(activity);
        try {
            activity.finish();
        } catch (Exception e) {
        }
    }

    public FinishActivityQuietlyTask(ConverterActivity a) {
        this.activity = a;
    }
}
