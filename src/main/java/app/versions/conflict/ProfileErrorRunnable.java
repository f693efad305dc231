/*
 * Clears the owner's upload id and then reports an entry-not-found ApiException to the owner's
 * result callback, skipping the report when no callback is set.
 */
package app.versions.conflict;

import com.fenlerel.connect.common.io.ApiErrorCode;
import com.fenlerel.connect.common.io.ApiException;

public final class ProfileErrorRunnable implements Runnable {
    public final SendMessageTask owner;

    public ProfileErrorRunnable(final SendMessageTask self) {
        this.owner = self;
    }

    @Override
    public void run() {
        owner.resetUploadId();
        ApiException exception = new ApiException(ApiErrorCode.faeEntryNotFound);
        if (owner.resultCallback != null)
            owner.resultCallback.onError(exception);
    }
}
