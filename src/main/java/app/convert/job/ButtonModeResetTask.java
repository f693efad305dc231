/*
 * Applies a stored button mode to the converter activity, then enables its convert button, each
 * time it runs.
 */
package app.convert.job;

import com.fenlerel.fc_common.converter.ConverterActivity;

public final class ButtonModeResetTask implements Runnable {
    public final ConverterActivity activity;
    public final ConverterActivity.BtnMode mode;

    public ButtonModeResetTask(ConverterActivity activity, ConverterActivity.BtnMode btnMode) {
        this.activity = activity;
        this.mode = btnMode;
    }

    @Override // java.lang.Runnable
    public final void run() {
        ConverterActivity.BtnMode btnMode = this.mode;
        ConverterActivity activity = this.activity;
        activity.setButtonMode(btnMode);
        // Enabling comes after the mode change, so the button is enabled once the new mode is in
        // place.
        activity.enableConvertButton();
    }
}
