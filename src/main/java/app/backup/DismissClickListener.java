/*
 * Click handler for a dialog button. Unless skipRetry is set, it asks FileOpener to retry the
 * stored open request with auto-convert. It dismisses the dialog in either case.
 */
package app.backup;

import android.view.View;

import androidx.appcompat.app.AppCompatDialog;

public final class DismissClickListener implements View.OnClickListener {
    public final boolean skipRetry;
    public final OpenRequest openRequest;
    public final AppCompatDialog dialog;

    @Override
    public final void onClick(View view) {
        if (!this.skipRetry) {
            FileOpener.retryWithAutoConvert(this.openRequest);
        }
        // Dismissal runs after the retry call, whether or not a retry was made.
        this.dialog.dismiss();
    }

    public DismissClickListener(boolean skipRetry, OpenRequest openRequest, AppCompatDialog dialog) {
        this.skipRetry = skipRetry;
        this.openRequest = openRequest;
        this.dialog = dialog;
    }
}
