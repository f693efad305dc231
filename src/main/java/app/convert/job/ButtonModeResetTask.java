package app.convert.job;

import com.fenlerel.fc_common.converter.ConverterActivity;

/**
 * Sets the activity's button mode like ButtonModeTask, then enables the convert button.
 */
public final class ButtonModeResetTask implements Runnable {
    public final /* synthetic */ ConverterActivity.LoginListener.Callback callback;
    public final /* synthetic */ ConverterActivity.BtnMode mode;

    public ButtonModeResetTask(ConverterActivity.LoginListener.Callback callback, ConverterActivity.BtnMode btnMode) {
        this.callback = callback;
        this.mode = btnMode;
    }

    @Override // java.lang.Runnable
    public final void run() {
        ConverterActivity.LoginListener.Callback callback = this.callback;
        ConverterActivity.BtnMode btnMode = this.mode;
        ConverterActivity activity = callback.this$1.this$0;
        int i = ConverterActivity.modeValue;
        activity.setButtonMode(btnMode);
        // Enabling comes after setButtonMode, so it acts on the newly set mode.
        callback.this$1.this$0.enableConvertButton();
    }
}
