/*
 * When the dialog closes for any reason, cancels the notification posted under the stored request
 * id.
 */
package app.versions.conflict;

import android.content.DialogInterface;

public final class VersionsDismissListener implements DialogInterface.OnDismissListener {
    public final int requestId;

    public VersionsDismissListener(final int requestId) {
        this.requestId = requestId;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        SendMessageTask.cancelNotification(requestId);
    }
}
