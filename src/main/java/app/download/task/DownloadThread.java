/*
 * Runs a subclass's download() on this thread and reports the outcome to the listener, which run()
 * casts to FileDownloadTask.ProgressListener, so the listener must be one. A cancelled flag set
 * before the thread starts, or a CanceledException, ends in onCancelled, and a normal return ends
 * in onFinished. Any other failure, unless cancelled was set in the meantime, writes an error
 * message into the listener's task and updates the service notification. If that task has a
 * pending listener, it also broadcasts "file_download_failed" with the uri, stores the error in
 * the holder and opens the latch.
 */
package app.download.task;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.fenlerel.connect.BroadcastHelper;
import com.fenlerel.connect.common.io.ApiErrorCode;
import com.fenlerel.connect.common.io.ApiException;
import com.fenlerel.filemano.R;
import com.fenlerel.office.chat.pending.PendingEventsIntentService;
import com.fenlerel.office.exceptions.CanceledException;

import app.core2.BaseApplication;
import app.privovia.PrivoViaService;
import app.backup.FileOps;
import app.about.utils.ActivityUtils;
import app.versions.conflict.FileDownloadTask;

public abstract class DownloadThread<T extends DownloadListener> extends Thread {

    public T listener;
    /**
     * Volatile so that a cancel set from another thread is seen here; it is read before download()
     * starts and again when download() throws.
     */
    public volatile boolean cancelled = false;


    public DownloadThread(T l) {
        listener = l;
    }

    /**
     * Final so subclasses supply only download(); every listener callback is skipped when listener
     * is null.
     */
    @Override
    public final void run() {
            try {

                if (cancelled) {

                    if (listener != null) {
                        ((FileDownloadTask.ProgressListener) listener).onCancelled();
                    }
                    return;
                }

                download();
                if (listener != null) {
                    ((FileDownloadTask.ProgressListener) listener).onFinished();
                }

            } catch (CanceledException e) {
                if (listener != null) {
                    ((FileDownloadTask.ProgressListener) listener).onCancelled();
                }

            } catch (Throwable e) {
                if (listener != null) {
                    // A failure that occurs after cancelled was set is reported as a cancellation,
                    // not as an error.
                    if (cancelled) {
                        ((FileDownloadTask.ProgressListener) listener).onCancelled();
                    } else {

                        FileDownloadTask.ProgressListener progressListener = (FileDownloadTask.ProgressListener) listener;
                        // The task is marked as no longer in progress before its error text is
                        // built.
                        progressListener.task.taskState.inProgress = false;
                        String errorText = String.format(BaseApplication.get().getString(R.string.file_download_error_message), progressListener.task.getFileName());
                        if (ActivityUtils.isNetworkError(e)) {
                            // Network errors get a connectivity hint appended to the message, and
                            // the task's hide button is shown.
                            progressListener.task.errorText = new StringBuilder(errorText).append("\n\n").append(BaseApplication.get().getString(R.string.check_internet_connectivity)).append(".").toString();
                            progressListener.task.showHideButton = true;
                        } else {
                            progressListener.task.errorText = errorText;
                        }

                        ((PrivoViaService) progressListener.task.taskCallback).updateNotification(progressListener.task.getFileName(), BaseApplication.get().getString(R.string.file_downloading_failed), true);

                        if (progressListener.task.pendingListener != null) {
                            PendingEventsIntentService.FileDownloadCallback dVar = (PendingEventsIntentService.FileDownloadCallback) progressListener.task.pendingListener;
                            Intent i2;
                            Uri uri = dVar.uri;
                            Log.getStackTraceString(e);
                            Throwable cause = e.getCause();
                            // Only the direct cause is checked, so a quota error wrapped more than
                            // one level deep gets no toast.
                            if (cause instanceof ApiException) {
                                ApiException ex = (ApiException) cause;
                                ApiErrorCode apiErrorCode = ex.getApiErrorCode();
                                if (apiErrorCode == ApiErrorCode.downloadQuotaExceeded) {
                                    BaseApplication.showLongToast(R.string.daily_download_quota_exceeded_error_message);
                                }
                            }
                            // The waiting status is cleared only for non-network failures.
                            if (!ActivityUtils.isNetworkError(e)) {
                                FileOps.AccountUtils.updateWaitingStatus(uri, false);
                            }
                            i2 = new Intent("file_download_failed");
                            i2.putExtra("file_uri", uri);
                            BroadcastHelper.broadcastManager.sendBroadcast(i2);
                            // The error is stored before the latch opens, so a thread released by
                            // the latch finds it set.
                            dVar.holder.error = e;
                            dVar.latch.open();
                        }
                    }
                }
            }
    }

    /**
     * Throw CanceledException to report a cancellation; any other throwable is treated as a failed
     * download.
     */
    public abstract void download() throws Exception;
}
