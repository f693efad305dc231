/*
 * Gives up on the converter screen, so a caller that started it for a result receives
 * RESULT_CANCELED instead of a converted file.
 */
package app.convert.job;

import android.app.Activity;

import com.fenlerel.fc_common.converter.ConverterActivity;

public final class FinishActivityTask implements Runnable {
    public final ConverterActivity activity;

    public final void run() {
        ConverterActivity activity = this.activity;
        // Reports a cancelled result with no data, then closes.
        activity.setResult(Activity.RESULT_CANCELED, null);
        activity.finish();
    }

    public FinishActivityTask(ConverterActivity a) {
        this.activity = a;
    }
}
