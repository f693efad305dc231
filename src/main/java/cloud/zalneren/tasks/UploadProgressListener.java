/*
 * Connects a progress-reporting input stream to an UploadTask. Cancellation is read from the task,
 * and each byte count is wrapped in a one-element Long array and published through
 * UploadTask.forwardProgress.
 */
package cloud.zalneren.tasks;

import com.fenlerel.io.ProgressNotificationInputStream;

public class UploadProgressListener implements ProgressNotificationInputStream.ProgressListener {
    public final UploadTask owner;

    public UploadProgressListener(UploadTask owner_) {
        owner = owner_;
    }

    @Override
    public boolean isCancelled2() {
        return owner.isCancelled();
    }

    @Override
    public void onProgress(long bytesRead) {
        UploadTask.forwardProgress(owner, new Long[]{bytesRead});
    }
}
