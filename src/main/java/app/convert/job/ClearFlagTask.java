/*
 * Sets the activity's converting flag back to false each time it runs, and does nothing else.
 */
package app.convert.job;

import com.fenlerel.fc_common.converter.ConverterActivity;

public final class ClearFlagTask implements Runnable {
    public final ConverterActivity activity;

    public final void run() {
        this.activity.converting = false;
    }

    public ClearFlagTask(ConverterActivity activity) {
        this.activity = activity;
    }
}
