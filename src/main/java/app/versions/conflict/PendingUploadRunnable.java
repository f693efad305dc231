/*
 * Carries the result of a stream creation back to the owner task's callback as a Runnable, so it
 * can be posted to another thread or queue and run later. The constructor only captures the source
 * and target ids, the overwrite choice, the file name and the server response; run passes them
 * unchanged to onStreamCreated.
 */
package app.versions.conflict;

import com.fenlerel.connect.common.files.FileId;
import com.fenlerel.connect.common.files.StreamCreateResponse;

public final class PendingUploadRunnable implements Runnable {
    public final SendMessageTask owner;
    public final FileId sourceId;
    public final FileId targetId;
    public final boolean overwrite;
    public final String fileName;
    public final StreamCreateResponse response;

    public PendingUploadRunnable(final SendMessageTask self,
                                 final FileId sourceId,
                                 final FileId targetId,
                                 final boolean overwrite,
                                 final String fileName,
                                 final StreamCreateResponse response) {
        this.owner = self;
        this.sourceId = sourceId;
        this.targetId = targetId;
        this.overwrite = overwrite;
        this.fileName = fileName;
        this.response = response;
    }

    @Override
    public void run() {
        owner.callback.onStreamCreated(sourceId, targetId, overwrite, fileName, response);
    }
}
