/*
 * Opens a descriptor for an entry URI in "r" or "w" mode. It is a Callable so that it can run off
 * the calling thread. It resolves the URI to take the account name from cloud URIs, then loads the
 * FileEntry and chooses a path. Local unpinned files are opened directly. Other reads use the
 * entry's own descriptor, or else a pipe fed by a PipePump thread. Writes go to the local file
 * (through SAF when the folder is protected), to a new offline file that is uploaded on close, or
 * to a write pipe from FileOps.
 */
package e.k.remotefiles;

import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.ParcelFileDescriptor;

import androidx.documentfile.provider.DocumentFile;

import com.fenlerel.android.ui.Debug;
import com.fenlerel.connect.common.io.ApiErrorCode;
import com.fenlerel.connect.common.io.ApiException;
import com.fenlerel.libfilemng.musicplayer.MusicService;
import com.fenlerel.libfilemng.safpermrequest.SafStatus;
import com.fenlerel.provider.EntryUriProvider;

import com.fenlerel.util.IoUtils;
import app.analytics.events.Analytics;
import app.analytics.events.FirebaseEvent;
import app.cloud.listing.CloudUris;
import app.accounts.files.FileEntry;
import app.errors.ErrorUtils;
import app.files.offline.OfflineFileHelper;
import app.core2.BaseApplication;
import app.backup.FileOps;
import app.files.saf.SafFiles;
import app.cache.ContentUriServer;
import app.tempfolder.TempFolderFactory;
import app.files.FileUtils2;

import fi.iki.elonen.NanoHTTPD;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.Callable;

public final class RemoteFileOpener implements Callable<ParcelFileDescriptor> {
    public final EntryUriProvider provider;
    public final Uri uri;
    public final String mode;
    public final String caller;

    @Override
    public ParcelFileDescriptor call() throws IOException {
        ParcelFileDescriptor pfd = null;
        EntryUriProvider provider =
                this.provider;
        Uri uri =
                this.uri;
        String mode =
                this.mode;
        String caller =
                this.caller;

        // Only exact lowercase "r" or "w" pass. "rw", "wt" and "R" are rejected, unlike the
        // case-insensitive check in AbstractFileProvider.
        if (!("r".equals(mode) || "w".equals(mode)))
            throw new FileNotFoundException();


        // The resolved URI is used only to find the account name. loadEntry below receives the
        // original uri.
        Uri newUri = provider.resolveUri(uri);


        String accountName = null;
        if (FileOps.isCloudUri(newUri)) {
            accountName = CloudUris.getAccountName(newUri);
        }


        FileEntry entry = provider.loadEntry(uri, null, true, "w".equals(mode), false);

        // When no entry is found, the caller gets FileNotFoundException.
        if (entry == null) {
            throw new FileNotFoundException();
        }


        if ("r".equals(mode)) {
            // An unpinned entry with the "file" scheme is opened read-only straight from its path.
            // Pinned entries and all other schemes go through the entry.
            if (entry.getUri().getScheme().equals("file") && !entry.isPinned()) {
                File file = new File(entry.getUri().getPath());
                pfd = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
            } else {

                pfd = entry.openDescriptor(accountName);
                // A null descriptor from the entry means the content has to be streamed through a
                // pipe instead.
                if (pfd == null) {

                    InputStream is = null;
                    ParcelFileDescriptor[] pipe = null;
                    try {
                        is = entry.openStreamFor(accountName);
                        if (is == null)
                            throw new FileNotFoundException();

                        // Unlike the plain pipe in PipeFileAccessor, a reliable pipe can carry a
                        // closing error to the reader.
                        pipe = ParcelFileDescriptor.createReliablePipe();
                        new PipeFileAccessor.PipePump(is, pipe[1]);

                        return pipe[0];
                    } catch (Throwable th) {
                        // findApiException may return null. Only an ApiException with
                        // downloadQuotaExceeded counts as out of quota.
                        boolean isOutOfQuota = false;
                        ApiException exception;
                        exception = ErrorUtils.findApiException(th);
                        if (exception != null && ApiErrorCode.downloadQuotaExceeded == exception.getApiErrorCode())
                            isOutOfQuota = true;
                        // These side effects run only for quota errors: a notification is shown,
                        // music playback stops, the player UI is hidden and, if a content URI
                        // server exists, it is stopped and ContentUriServer.instance is cleared.
                        if (isOutOfQuota) {
                            ErrorUtils.showDownloadFailedNotification(th);
                            // stop the music player
                            MusicService.stopPlayback();
                            MusicService.hideMediaPlayerUi();
                            NanoHTTPD server = ContentUriServer.server;
                            if(server != null) { // stop server if running
                                // The server is stopped while holding its own monitor.
                                synchronized (server) {
                                    server.stop();
                                }
                                ContentUriServer.instance = null;
                            }

                        }
                        // The stream and write end are closed before rethrowing, so the pump is
                        // never started on this path.
                        IoUtils.closeQuietly(is);
                        if (pipe != null)
                            IoUtils.closeDescriptorQuietly(pipe[1]);
                        // Only the quota case puts the error code's text in the message. The
                        // original throwable is not attached as a cause in either case.
                        if (isOutOfQuota)
                            throw new FileNotFoundException(exception.getApiErrorCode().toString());
                        else
                            throw new FileNotFoundException();
                    }
                }

            }
        } else if ("w".equals(mode)) {
            if (entry.getUri().getScheme().equals("file") && !entry.isPinned()) {
                // Local file: open it directly, or through SAF when its folder is protected.
                FirebaseEvent experiment = Analytics.createEvent("rf_write_local");
                experiment.putParam("caller", caller);
                try {
                    File file = new File(entry.getUri().getPath());
                    SafStatus status = SafFiles.getStatus(file);
                    experiment.putParam("ws", status.ordinal());

                    if (status == SafStatus.NOT_PROTECTED) {
                        // MODE_TRUNCATE cuts the existing content, so the writer starts from an
                        // empty file.
                        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_WRITE_ONLY | ParcelFileDescriptor.MODE_CREATE | ParcelFileDescriptor.MODE_TRUNCATE);
                    } else if (status == SafStatus.CONVERSION_NEEDED) {
                        DocumentFile docFile = SafFiles.getDocumentFile(file);
                        if (docFile != null) {
                            Uri docUri = docFile.getUri();
                            if (!Debug.checkSilently(docUri == null ||
                                    !"content".equals(docUri.getScheme()), docUri)) {
                                try {
                                    // "wt" is tried first. If it throws, the call is retried with
                                    // plain "w".
                                    pfd = BaseApplication.get().getContentResolver().openFileDescriptor(docUri, "wt");
                                } catch (Throwable t) {
                                    pfd = BaseApplication.get().getContentResolver().openFileDescriptor(docUri, "w");
                                }
                            }
                            if (pfd != null)
                                return pfd;
                        }
                    }
                    // Any other SAF status, a null DocumentFile or a null descriptor ends here as
                    // a failed write.
                    experiment.putParam("failed", true);
                    throw new FileNotFoundException();
                } finally {
                    experiment.sendAsExperiment();
                }
            } else if (entry.isReadable() && !entry.isPinned()) {
                // Write to a new file in the offline folder; it is uploaded when the descriptor is closed.
                Uri entryUri = entry.getUri();
                // The file name is split into a base and an extension, and the current time in
                // milliseconds is placed between them, so writes of the same name in different
                // milliseconds get separate files.
                final String name = FileOps.getFileName(entryUri);
                final String prefix = FileUtils2.getFileNameWithoutExtension(name);
                final String suffix = FileUtils2.getExtensionWithDot(name);
                String folder =  OfflineFileHelper.getOfflineFilesDir();

                File destinationFile = TempFolderFactory.create(folder)
                        .resolve(prefix + "_" + System.currentTimeMillis() + suffix);
                // A dedicated HandlerThread runs the close callback. It is told to quit after the
                // callback runs, or at once if the open fails, so the thread does not outlive the
                // descriptor.
                final HandlerThread dispatchHandlerThread = new HandlerThread("AvailableOfflineHandlerThread");
                dispatchHandlerThread.start();
                Looper looper = dispatchHandlerThread.getLooper();
                final Handler dispatchHandler = new Handler(looper);
                final ParcelFileDescriptor.OnCloseListener closeListener =
                        new OfflineAvailableListener(entryUri, destinationFile, entry);
                try {
                    return ParcelFileDescriptor.open(destinationFile, ParcelFileDescriptor.MODE_WRITE_ONLY |
                                    ParcelFileDescriptor.MODE_CREATE,
                            dispatchHandler, new ParcelFileDescriptor.OnCloseListener() {
                                @Override
                                public void onClose(IOException e) {
                                    try {
                                        // Hands off to OfflineAvailableListener, which either
                                        // uploads the file or deletes it. quitSafely in finally
                                        // runs even if that throws.
                                        closeListener.onClose(e);
                                    } finally {
                                        dispatchHandlerThread.quitSafely();
                                    }
                                }
                            });
                } catch (IOException e) {
                    dispatchHandlerThread.quitSafely();
                    throw e;
                }
            } else {

                try {
                    // Pinned or unreadable entries are written through the pipe that
                    // FileOps.openPipeForWrite returns. Any exception is rethrown as an unchecked
                    // IllegalStateException rather than an IOException.
                    pfd = FileOps.openPipeForWrite(entry, entry
                            .getParentUri(), entry.getParentId(), entry.getName(), true).descriptor;
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            }
        } else {
            // Cannot be reached, because the check at the top admits only "r" and "w".
            throw new AssertionError();
        }
        // Reached by reads that got a direct or entry descriptor, and by writes through FileOps.
        return pfd;
    }

    public RemoteFileOpener(EntryUriProvider provider, Uri uri, String mode, String caller) {
        this.provider = provider;
        this.uri = uri;
        this.mode = mode;
        this.caller = caller;
    }
}
