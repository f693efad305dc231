/*
 * Popup step that wraps a GdprUpdateDialog and reports to its callback when that dialog is
 * dismissed. show() must run first so the dialog exists, and the dialog's dismiss listener routes
 * back into dismiss().
 */
package app.backup;

import android.app.Activity;
import android.content.DialogInterface;

import com.fenlerel.office.util.DialogUtils;

public class GdprDialogStep implements Popup, DialogInterface.OnDismissListener {
    public GdprUpdateDialog dialog;
    public Popup.Callback listener;

    @Override
    public void show(Activity activity) {
        dialog = new GdprUpdateDialog(activity);
        dialog.setOnDismissListener(this);
        DialogUtils.showDialog(dialog);
    }

    @Override
    public void setCallback(Popup.Callback callback) {
        listener = callback;
    }

    @Override
    public void dismiss() {
        // Clearing the listener after the first notification keeps later dismiss calls from
        // reporting again.
        if (listener != null) {
            listener.onPopupClosed(this, false);
            listener = null;
        }
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        dismiss();
    }
}
