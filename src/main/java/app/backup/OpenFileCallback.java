package app.backup;

import android.net.Uri;

import com.fenlerel.filemano.R;

import app.core2.BaseApplication;
import app.core2.SharedServices;
import app.accounts.files.FileEntry;
import app.errors.ErrorUtils;
import app.vault.crypto.VaultState;

/**
 * Continues opening a file once its URI has been resolved. A null URI shows a not-found message.
 */
public final class OpenFileCallback implements UriOps.UriCallback {
    public final FileBrowserActivity host;
    public final OpenRequest task;

    public OpenFileCallback(FileBrowserActivity host, OpenRequest request) {
        this.host = host;
        this.task = request;
    }

    public final void onUriResolved(Uri uri) {
        OpenRequest request = this.task;
        if (uri == null) {
            FileEntry fileEntry = request.entry;
            // The name shown is the entry's parent id, or the request's file URI when there is no
            // entry.
            String name = fileEntry != null ? fileEntry.getParentId() : request.fileUri.toString();
            ErrorUtils.showMessage(this.host, BaseApplication.get().getString(R.string.file_not_found, new Object[]{name}));
            return;
        }
        // The resolved URI must be set before the request is passed to openFile. Only a file that
        // is opened goes to the recent files (an open within 400 ms of the last is dropped), one
        // in the vault not (as LocationsProvider.onEntryMoved drops a file moved into the vault).
        request.setUri(uri);
        if (FileOpener.openFile(request) && !VaultState.isVaultUri(request.fileUri))
            SharedServices.recents.addRecent(request.entry);
    }
}
