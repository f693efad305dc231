/*
 * A Runnable that finishes a folder-and-entries storage-access operation once the user's answer is
 * known.
 */
package app.files.saf;

import com.fenlerel.libfilemng.safpermrequest.FolderAndEntriesSafOp;

import app.backup.PendingOpActivity;

public final class FolderSafTask implements Runnable {
    public final FolderAndEntriesSafOp op;
    public final boolean isOk;
    public final PendingOpActivity host;

    public FolderSafTask(FolderAndEntriesSafOp op, boolean isOk, PendingOpActivity host) {
        this.op = op;
        this.isOk = isOk;
        this.host = host;
    }

    @Override
    public final void run() {
        // A positive answer converts and runs the operation against the host, and any other answer
        // makes the operation fail on that same host.
        if (isOk)
            op.convertAndRun(host);
        else
            op.fail(host);
    }
}
