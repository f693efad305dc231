/*
 * Each upload gets its own Worker, a SafeAsyncTask that the constructor creates right after the
 * UploadTask constructor runs. Progress from the upload arrives through publishUploadProgress or
 * setTotalSize. Worker.report turns it into publishProgress, and onProgressUpdate then copies it
 * into the listener, but only when that listener is a SendMessageTask.
 */
package app.dorleria.actions;

import android.net.Uri;

import androidx.annotation.Nullable;

import com.fenlerel.connect.common.api.Files;
import com.fenlerel.connect.common.files.StreamCreateResponse;
import com.fenlerel.office.onlineDocs.accounts.DorleRiaAccount;

import app.about.BaseMarker;
import app.tasks.SafeAsyncTask;
import app.versions.conflict.SendMessageTask;
import files.StreamCallback;

/**
 * The upload of one source that a SendMessageTask hands to the vendor drive: uri names the file
 * to write (its parent the folder, made when missing), the task runs in the background and its
 * progress goes to the sending task's notification.
 */
public class UploadFileTask extends UploadTask<UploadFileTask.Worker> {

    public UploadFileTask(DorleRiaAccount account, BaseMarker listener, StreamCallback conflictResolver, Uri uri,
                          Files.DeduplicateStrategy deduplicateStrategy, String mimeType, String fileName,
                          @Nullable Uri parentUri, boolean replaceExisting, String title,
                          StreamCreateResponse createResponse) {
        super(account, listener, conflictResolver, uri, deduplicateStrategy, mimeType, fileName, parentUri,
                replaceExisting, title, createResponse);
        task = new Worker();
    }

    @Override
    public String getDisplayName() {
        return fileName;
    }

    @Override
    public void publishUploadProgress(long uploaded, long total) {
        // Progress is posted as a two-element Long array (uploaded, total), which onProgressUpdate
        // reads back as values[0] and values[1].
        task.report(uploaded, total);
    }

    @Override
    public void setTotalSize(long total) {
        // A known total with nothing sent yet: report(0, 2048) shows 0 of 2048.
        task.report(0L, total);
    }

    public class Worker extends SafeAsyncTask<Uri, Long, Void> {
        void report(long uploaded, long total) {
            publishProgress(uploaded, total);
        }

        @Override
        public Void doWork(Uri... uris) {
            // The inherited upload runs here on the worker thread with the task's mimeType.
            return upload(mimeType, uris);
        }

        @Override
        protected void onProgressUpdate(Long... values) {
            // Listeners of any other type get no progress at all.
            if (listener instanceof SendMessageTask) {
                SendMessageTask sender = (SendMessageTask) listener;
                sender.progress.progress = values[0];
                sender.progress.max = values[1];
                // The sender is resumed only while it has a host, so a detached sender just keeps
                // the latest numbers.
                if (sender.host != null)
                    sender.resume();
            }
        }
    }
}
