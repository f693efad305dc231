package app.convert.job;

import com.fenlerel.fc_common.converter.ConverterActivity;

/**
 * Sets a button mode on the activity, posted from the plan check's callback.
 */
public final class ButtonModeTask implements Runnable {
    public final ConverterActivity activity;
    public final /* synthetic */ ConverterActivity.BtnMode mode;

    public ButtonModeTask(ConverterActivity activity, ConverterActivity.BtnMode btnMode) {
        this.activity = activity;
        this.mode = btnMode;
    }

    @Override // java.lang.Runnable
    public final void run() {
        ConverterActivity.BtnMode btnMode = this.mode;
        ConverterActivity activity = this.activity;
        activity.setButtonMode(btnMode);
    }
}
