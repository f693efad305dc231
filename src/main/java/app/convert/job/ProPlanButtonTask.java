/*
 * Switches the converter activity's button to an upgrade mode: GO_PERSONAL when isPersonal is
 * true, GO_PREMIUM otherwise. The flag and the activity are stored, so the mode is applied when
 * the Runnable runs.
 */
package app.convert.job;

import com.fenlerel.fc_common.converter.ConverterActivity;

public final class ProPlanButtonTask implements Runnable {
    public final ConverterActivity activity;
    public final boolean isPersonal;

    public final void run() {
        boolean isPersonal = this.isPersonal;
        ConverterActivity activity = this.activity;
        ConverterActivity.BtnMode mode = isPersonal ? ConverterActivity.BtnMode.GO_PERSONAL
                : ConverterActivity.BtnMode.GO_PREMIUM;
        activity.setButtonMode(mode);
    }

    public ProPlanButtonTask(ConverterActivity activity, boolean isPersonal) {
        this.activity = activity;
        this.isPersonal = isPersonal;
    }
}
