package app.convert.job;

import com.fenlerel.fc_common.converter.ConverterActivity;

public final class FinishActivityTask implements Runnable {
    public final ConverterActivity activity;

    public final void run() {
        ConverterActivity activity = this.activity;
        // Reports a cancelled result (resultCode 0) with no data, then closes.
        activity.setResult(0, null);
        activity.finish();
    }

    public FinishActivityTask(ConverterActivity a) {
        this.activity = a;
    }
}
