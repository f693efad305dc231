/*
 * Confirm-dialog handler that deletes the account at its uri through the account bridge and then
 * refreshes the host's view of that folder.
 */
package app.backup;

import android.content.DialogInterface;
import android.net.Uri;

public class DeleteAccountListener implements DialogInterface.OnClickListener {
    public final FileBrowserActivity host;
    public final Uri uri;

    public DeleteAccountListener(FileBrowserActivity activity, Uri uri) {
        this.host = activity;
        this.uri = uri;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            // A false result skips the refresh, so the listing is left as it was.
            if (FileOps.accountBridge.deleteAccount(uri)) {
                host.onFolderChanged(uri);
            }
        }
    }

}
