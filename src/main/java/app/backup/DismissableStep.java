/*
 * A popup step that shows a message dialog and reports its closing to a callback. show() either
 * displays the dialog or, if the step is already marked closed, dismisses at once. Any dialog
 * result, positive or not, also dismisses.
 */
package app.backup;

import android.app.Activity;

import com.fenlerel.tworowsmenutoolbar.CommonUtils;

import app.core.DialogCallback;

public class DismissableStep implements Popup {
    public Popup.Callback listener;

    public String message;
    public int code;

    public boolean dismissed;
    public boolean closed = false;

    public DismissableStep(String message, int code) {
        this.message = message;
        this.code = code;
    }

    @Override
    public void show(Activity activity) {
        if (closed)
            dismiss();
        else
            showDialog(activity);
    }

    @Override
    public void setCallback(Popup.Callback callback) {
        listener = callback;
    }

    public void showDialog(Activity activity) {
        CommonUtils.showMessageDialog(activity, message, code, new DialogCallback() {
            @Override
            public void onResult(boolean result) {
                dismiss();
            }
        });
    }

    @Override
    public final void dismiss() {
        // The dismissed flag turns repeat calls into no-ops, and clearing listener after notifying
        // it means the callback fires at most once.
        if (dismissed)
            return;
        dismissed = true;
        if (listener != null) {
            listener.onPopupClosed(this, false);
            listener = null;
        }
    }
}
