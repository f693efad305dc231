/*
 * Adapts a plain Dialog to the Popup interface; closing is reported through the Callback when the
 * dialog is dismissed.
 */
package app.about;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;

import com.fenlerel.office.util.DialogUtils;
import app.backup.Popup;

public class DialogHost implements Popup, DialogInterface.OnDismissListener {
    public Dialog dialog;
    public Callback listener;

    public DialogHost(Dialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void show(Activity activity) {
        try {
            // A null dialog or an exception while showing reports the popup as closed at once.
            if (dialog != null) {
                DialogUtils.showDialog(dialog);
                dialog.setOnDismissListener(this);
                return;
            }
        } catch (Exception e) {
        }
        listener.onPopupClosed(this, false);
    }

    @Override
    public void setCallback(Callback listener) {
        this.listener = listener;
    }

    @Override
    public void dismiss() {
        if (dialog != null)
            dialog.dismiss();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (listener != null) {
            listener.onPopupClosed(this, false);
            // Clearing the listener means the close is reported only once, even if another dismiss
            // arrives.
            listener = null;
        }
    }
}
