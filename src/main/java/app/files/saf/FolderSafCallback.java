/*
 * Passes a dialog's yes/no answer on to a folder-and-entries storage-access operation. The answer
 * and the operation are wrapped in a FolderSafTask, which the host then posts for later execution.
 */
package app.files.saf;

import com.fenlerel.libfilemng.safpermrequest.FolderAndEntriesSafOp;

import app.core.DialogCallback;
import app.backup.PendingOpActivity;

public final class FolderSafCallback implements DialogCallback {
    public final FolderAndEntriesSafOp folderOp;
    public final PendingOpActivity host;

    public FolderSafCallback(FolderAndEntriesSafOp folderOp, PendingOpActivity host) {
        this.folderOp = folderOp;
        this.host = host;
    }

    @Override
    public final void onResult(boolean isOk) {
        host.postFragmentSafe(new FolderSafTask(folderOp, isOk, host));
    }
}
