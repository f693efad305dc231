/*
 * Callback contract for an upload, extending StreamCallback. Loading state, progress, success with
 * the file's URI and name, and failure with its error are all annotated for worker threads; only
 * isActive may be called from any thread.
 */
package app.chat;

import android.net.Uri;

import androidx.annotation.AnyThread;
import androidx.annotation.WorkerThread;

import files.StreamCallback;

public interface UploadListener extends StreamCallback
{
    @Deprecated
    @AnyThread
    boolean isActive();

    @WorkerThread
    void setLoading(boolean isStarted);

    @WorkerThread
    void onUploaded(int lastResult, Uri fileUri, String fileName);

    @WorkerThread
    void onProgress(int progress);

    @WorkerThread
    void onFailed(int lastResult, Throwable err);
}
