/*
 * Wraps an UploadListener so that callbacks made on any thread are re-posted to
 * BaseApplication.handler and run there on the delegate, in the order they were posted. Each
 * posting method returns at once, before the delegate runs.
 */
package app.chat;

import android.net.Uri;

import app.core2.BaseApplication;

import com.fenlerel.connect.common.files.FileId;
import com.fenlerel.connect.common.files.StreamCreateResponse;

public final class MainThreadUploadListener implements UploadListener {
    public final UploadListener delegate;

    public MainThreadUploadListener(UploadListener delegate) {
        this.delegate = delegate;
    }

    @Override
    public void setLoading(final boolean isLoading) {
        // The lambda captures the final arguments, so the delegate sees the values from the moment
        // of the call.
        BaseApplication.handler.post(() -> delegate.setLoading(isLoading));
    }

    @Override
    public boolean isActive() {
        // isActive is not posted because it must return a value; it queries the delegate directly
        // on the calling thread.
        return delegate.isActive();
    }

    @Override
    public void onUploaded(final int mode, final Uri localUri, final String source) {
        BaseApplication.handler.post(() -> delegate.onUploaded(mode, localUri, source));
    }

    @Override
    public void onStreamCreated(final FileId groupId, final FileId streamId,
                                final boolean isGroup, final String shareUrl,
                                final StreamCreateResponse response) {
        BaseApplication.handler.post(() -> delegate
                .onStreamCreated(groupId, streamId, isGroup, shareUrl, response));
    }

    @Override
    public void onProgress(final int percent) {
        // Each progress update becomes its own post; none are merged or dropped.
        BaseApplication.handler.post(() -> delegate.onProgress(percent));
    }

    @Override
    public void onFailed(final int mode, final Throwable error) {
        BaseApplication.handler.post(() -> delegate.onFailed(mode, error));
    }
}
