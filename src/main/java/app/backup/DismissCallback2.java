/*
 * Forwards a dialog's boolean result to the PopupDialog's callback, read when the result arrives,
 * then dismisses the dialog whether or not a callback is set.
 */
package app.backup;

import app.core.DialogCallback;

public final class DismissCallback2 implements DialogCallback {
    public final PopupDialog dialog;

    public DismissCallback2(PopupDialog popupDialog) {
        this.dialog = popupDialog;
    }

    public final void onResult(boolean z) {
        PopupDialog popupDialog = this.dialog;
        DialogCallback dialogCallback = popupDialog.callback;
        if (dialogCallback != null) {
            dialogCallback.onResult(z);
        }
        popupDialog.dismiss();
    }
}
