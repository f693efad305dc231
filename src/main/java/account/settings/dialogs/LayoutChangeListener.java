package account.settings.dialogs;

import android.view.View;
import android.view.ViewGroup;

/**
 * Listens to the activity's content view: when its size changes, the dialog's window layout is
 * applied again to the wrapper, after the current layout pass.
 */
public class LayoutChangeListener implements View.OnLayoutChangeListener {
    public final ConnectDialog builder;
    public final ViewGroup group;

    public LayoutChangeListener(ConnectDialog builder, ViewGroup group) {
        this.builder = builder;
        this.group = group;
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom,
                               int oldLeft, int oldTop, int oldRight, int oldBottom) {
        if (right - left != oldRight - oldLeft || bottom - top != oldBottom - oldTop) {
            group.post(new AttachGroupTwoRunnable(this, group));
        }
    }
}
