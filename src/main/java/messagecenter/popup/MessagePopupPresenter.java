/*
 * Adapts MessagePopupDialog to the Popup interface. The constructor makes this the dialog's
 * dismiss listener, show adds the dialog under a fixed tag while allowing state loss, and the
 * first dismissal reports onPopupClosed(this, false), then drops the callback so it is notified
 * only once.
 */
package messagecenter.popup;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.DialogInterface;

import app.backup.Popup;

public class MessagePopupPresenter implements Popup, DialogInterface.OnDismissListener {
    public Callback listener;
    public MessagePopupDialog dialog;

    public MessagePopupPresenter(MessagePopupDialog p_Dialog) {
        dialog = p_Dialog;
        dialog.onDismissListener = this;
    }

    @Override
    public void show(Activity activity) {
        FragmentTransaction ft = activity.getFragmentManager().beginTransaction();
        ft.add(this.dialog, "dialogMessagePopup");
        ft.commitAllowingStateLoss();
    }

    @Override
    public void setCallback(Callback listener) {
        this.listener = listener;
    }

    @Override
    public void dismiss() {
        if (dialog != null) {
            dialog.dismissAllowingStateLoss();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        if (listener != null) {
            listener.onPopupClosed(this, false);
            listener = null;
        }
    }
}
