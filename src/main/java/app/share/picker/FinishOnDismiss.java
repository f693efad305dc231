/*
 * Finishes the given ShareFileActivity whenever the dialog it listens on is dismissed, including
 * by cancel.
 */
package app.share.picker;

import android.content.DialogInterface;

public final class FinishOnDismiss implements DialogInterface.OnDismissListener {
    public final ShareFileActivity activity;

    public FinishOnDismiss(ShareFileActivity shareFileActivity) {
        this.activity = shareFileActivity;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        this.activity.finish();
    }
}
