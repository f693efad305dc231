/*
 * Runs the stored activity's convert operation with true, then rebuilds its screen with
 * initScreen, always in that order on the same activity.
 */
package app.convert.job;

import com.fenlerel.fc_common.converter.ConverterActivity;

public final class ActivityUpdateTask implements Runnable {
    public final /* synthetic */ ConverterActivity activity;

    public ActivityUpdateTask(ConverterActivity converterActivity) {
        this.activity = converterActivity;
    }

    @Override // java.lang.Runnable
    public final void run() {
        ConverterActivity converterActivity = this.activity;
        // The true argument differs from ConvertDialogListener, which passes false when the user
        // chooses to convert anyway.
        converterActivity.runConvertOp(true);
        converterActivity.initScreen();
    }
}
