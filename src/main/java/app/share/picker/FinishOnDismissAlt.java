/*
 * Finishes the given ShareFileActivity each time the dialog it is registered on is dismissed,
 * however.
 */
package app.share.picker;

import android.content.DialogInterface;

public final class FinishOnDismissAlt implements DialogInterface.OnDismissListener {
    public final ShareFileActivity activity;

    public FinishOnDismissAlt(ShareFileActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        activity.finish();
    }
}
