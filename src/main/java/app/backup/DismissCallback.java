package app.backup;

import app.core.DialogCallback;

public final class DismissCallback implements DialogCallback {
    public final CallbackPopup dialog;

    public DismissCallback(CallbackPopup dialog2) {
        this.dialog = dialog2;
    }

    /**
     * The popup's callback, if any, gets the result before the popup is dismissed.
     */
    @Override
    public final void onResult(boolean z) {
        DialogCallback callback = this.dialog.callback;
        if (callback != null) {
            callback.onResult(z);
        }
        this.dialog.dismiss();
    }
}
