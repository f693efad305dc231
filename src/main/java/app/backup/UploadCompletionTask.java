/*
 * Completes an upload fed through a pipe: the stream is imported into the vault or uploaded
 * through UriOps.uploadFileWithStrategy, and the new entry, or null on any failure, is set on the
 * PipeStream. A cloud entry first has its offline path looked up and its session id cleared. On
 * failure the error goes to the other side through pipes[1] and, when notify is set, an error
 * notification is posted.
 */
package app.backup;

import android.app.NotificationManager;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import androidx.core.app.NotificationCompat;

import com.fenlerel.filemano.R;
import com.fenlerel.libfilemng.entry.FileListEntry;

import java.io.File;
import java.io.InputStream;

import app.core2.BaseApplication;
import app.vault.crypto.VaultState;
import app.vault.crypto.VaultUtils;
import app.accounts.files.FileEntry;
import app.errors.ErrorUtils;
import app.files.offline.OfflineFileHelper;
import app.anon.NotificationHelper;
import com.fenlerel.util.IoUtils;

public final class UploadCompletionTask implements Runnable {
    public final Uri uri;
    public final String fileName;
    public final InputStream stream;
    public final FileEntry entry;
    public final String mimeType;
    public final ParcelFileDescriptor[] pipes;
    public final UriOps.PipeStream pipe;
    public final boolean notify;

    public UploadCompletionTask(Uri uri, String fileName, InputStream inputStream, FileEntry fileEntry, String mimeType, ParcelFileDescriptor[] pipes, UriOps.PipeStream pipeStream, boolean notify) {
        this.uri = uri;
        this.fileName = fileName;
        this.stream = inputStream;
        this.entry = fileEntry;
        this.mimeType = mimeType;
        this.pipes = pipes;
        this.pipe = pipeStream;
        this.notify = notify;
    }

    public final void run() {
        try {
            FileEntry result;
            // Vault URIs bypass the upload strategy; the imported File is wrapped in a
            // FileListEntry.
            if (VaultState.isVaultUri(uri)) {
                File file = VaultUtils.importFile(uri, fileName, stream);
                result = new FileListEntry(file);
            }
            else {
                String summary = null;
                String offlinePath = null;
                // Without an existing entry, summary and offlinePath stay null.
                if (entry != null) {
                    summary = entry.getSummary();
                    Uri entryUri = entry.getUri();
                    if (UriOps.isCloudUri(entryUri)) {
                        offlinePath = OfflineFileHelper.instance.getPathForUri(entryUri);
                        // The session id is cleared before uploading, and the looked-up
                        // offlinePath is passed to the upload.
                        OfflineFileHelper.updateSessionId(entryUri, null);
                    }
                }
                result = UriOps.uploadFileWithStrategy(uri, mimeType, stream, null, null, entry, null, offlinePath, summary);
            }
            // checkError throws if the other side of the pipe closed with an error, so a failed
            // transfer is caught below even after the upload call returned.
            pipes[0].checkError();
            UriOps.PipeStream.setResult(pipe, result);
        }
        catch (Throwable error) {
            // Catching Throwable makes every failure, Errors included, end with a null result on
            // the PipeStream.
            IoUtils.closeWithError(pipes[1], error);
            UriOps.PipeStream.setResult(pipe, null);
            if (notify) {
                String title = BaseApplication.get().getString(R.string.box_net_err_upload_failed);
                String errorMessage = ErrorUtils.getErrorMessage(error, null, null);
                NotificationCompat.BigTextStyle bigText = new NotificationCompat.BigTextStyle().bigText(errorMessage);
                NotificationCompat.Builder builder = NotificationHelper.newPushNotificationBuilder().setContentTitle(title).setContentText(errorMessage).setStyle(bigText);
                NotificationHelper.applyIcon(builder, android.R.drawable.stat_notify_error);
                ((NotificationManager) BaseApplication.get().getSystemService("notification")).notify(0, builder.build());
            }
        }
        finally {
            // Runs after success and failure alike, closing both descriptors.
            IoUtils.closeQuietly(pipes);
        }
    }
}
