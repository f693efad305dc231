/*
 * Adapts a permission popup's dialog result: the result goes to the popup's callback, and then the
 * popup is closed.
 */
package app.backup;

import app.core.DialogCallback;

public final class DismissCallback implements DialogCallback {
    public final WriteStoragePermissionPopup dialog;

    public DismissCallback(WriteStoragePermissionPopup dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onResult(boolean z) {
        // The callback may be null when none was attached. The popup is dismissed whether or not a
        // callback was there, and only after the result has been forwarded.
        DialogCallback callback = this.dialog.callback;
        if (callback != null) {
            callback.onResult(z);
        }
        this.dialog.dismiss();
    }
}
