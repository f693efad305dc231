/*
 * Dialog handler that deletes the account at a stored uri and, if that succeeds, tells the browser
 * activity that this uri's directory changed.
 */
package com.fenlerel.libfilemng;

import android.content.DialogInterface;
import android.net.Uri;

final class DeleteAccountListener implements DialogInterface.OnClickListener {
    final FileBrowserActivity activity;
    final Uri uri;

    DeleteAccountListener(FileBrowserActivity fileBrowserActivity, Uri uri) {
        this.activity = fileBrowserActivity;
        this.uri = uri;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        // -1 is the positive button; any other button skips deleteAccount entirely.
        if (i == -1 && UriOps.getAccountMethods().deleteAccount(this.uri)) {
            this.activity.onDirectoryChanged(this.uri);
        }
    }
}
