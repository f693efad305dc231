package app.convert.job;

import com.fenlerel.fc_common.converter.ConverterActivity;

/**
 * Sets a button mode on the activity that owns the callback. The activity is reached through the
 * callback's enclosing listener.
 */
public final class ButtonModeTask implements Runnable {
    public final /* synthetic */ ConverterActivity.LoginListener.Callback callback;
    public final /* synthetic */ ConverterActivity.BtnMode mode;

    public ButtonModeTask(ConverterActivity.LoginListener.Callback callback, ConverterActivity.BtnMode btnMode) {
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
    }
}
