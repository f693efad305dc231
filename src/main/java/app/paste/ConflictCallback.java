/*
 * Forwards a worker-thread result to the owner's waitForAnswer, which then blocks until the
 * matching flag clears. A true result waits on the first-prompt flag and false on the second, both
 * with the stored message. The caller must hold the owner's monitor, because waitForAnswer checks
 * this.
 */
package app.paste;

import androidx.annotation.WorkerThread;

import app.cloud.listing.CloudUris;

public class ConflictCallback implements CloudUris.ResultCallback {
    public final PasteDialogController owner;
    public final PasteTask task;
    public final CharSequence message;

    public ConflictCallback(PasteDialogController owner, PasteTask task, CharSequence msg) {
        this.owner = owner;
        this.task = task;
        message = msg;
    }

    @Override
    @WorkerThread
    public void onResult(boolean show) {
        if (show) {
            owner.waitForAnswer(task, owner.firstPromptShown, message);
        } else {
            owner.waitForAnswer(task, owner.secondPromptShown, message);
        }
    }
}
