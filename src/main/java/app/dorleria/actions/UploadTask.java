/*
 * Uploads one source, an app asset or a file or content entry, as a stream through DorleRiaFileOps
 * into the parent folder of the task's target uri. When allowed, it then uploads a stored
 * thumbnail linked to the new entry. onProgress sums both uploads against one total and holds back
 * the final stretch while a thumbnail is still expected. The outcome reaches the listener as
 * finished, failed or cancelled; notifyResult shows an error or a toast only when there is no
 * listener. The task field must be set before upload runs, since every cancellation check goes
 * through it.
 */
package app.dorleria.actions;

import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.fenlerel.connect.common.api.Files;
import com.fenlerel.connect.common.files.StreamCreateResponse;
import com.fenlerel.debug.DebugFlags;
import com.fenlerel.io.ProgressNotificationInputStream;
import com.fenlerel.libfilemng.entry.ContentEntry;
import com.fenlerel.dorleria.DorleRiaListEntry;
import com.fenlerel.office.Component;
import com.fenlerel.office.exceptions.NetworkNotAvailableException;
import com.fenlerel.office.exceptions.RemoteFileNotFoundException;
import com.fenlerel.office.onlineDocs.accounts.DorleRiaAccount;

import app.core2.BaseApplication;
import app.about.BaseMarker;
import app.cloud.listing.CloudUris;
import app.accounts.files.FileEntry;
import app.errors.ErrorUtils;
import app.files.offline.OfflineFileHelper;
import app.files.offline.OfflineFilesDatabase;
import app.versions.conflict.SendMessageTask;
import app.about.utils.ActivityUtils;
import app.about.util.MimeUtils;
import files.StreamCallback;
import app.files.FileUtils2;
import app.files.Marker;
import app.backup.UriOps;
import app.tags.TagManager;
import app.tasks.SafeAsyncTask;
import com.fenlerel.util.IoUtils;

import java.io.File;
import java.io.InputStream;

/**
 * Uploads one source to the DorleRia account and also serves as the progress listener for both the
 * file stream and the thumbnail upload. Subclasses supply the display name, the progress
 * publishing and the total-size report.
 */
public abstract class UploadTask<T extends SafeAsyncTask<Uri, Long, Void>> implements ProgressNotificationInputStream.ProgressListener, Marker {
    public final DorleRiaAccount account;
    public final StreamCallback conflictResolver;
    /**
     * Set by upload from any throwable raised while opening or sending, and cleared if the task
     * was cancelled; notifyResult reads it.
     */
    public Throwable error;
    public final String fileName;
    public final BaseMarker listener;
    public final String mimeType;
    /**
     * File size plus thumbnail size; onProgress measures progress against it, and it grows if a
     * thumbnail is found only after the file upload.
     */
    public long totalSize;
    /**
     * Not set by the constructor; isCancelled2 and upload read it without a null check, so it must
     * be assigned first.
     */
    public T task;
    public final Uri uri;
    /**
     * Bytes reported so far: each report replaces it until linked is set, after which reports are
     * added to it.
     */
    public long uploadedBytes;
    /**
     * True while a thumbnail is wanted but no thumbnail file was found yet, which makes onProgress
     * hold back the last part of the progress.
     */
    public boolean restarted = false;
    /**
     * Set when the thumbnail upload starts; from then on progress reports accumulate instead of
     * replacing uploadedBytes.
     */
    public boolean linked = false;
    public Uri parentUri = null;
    public boolean replaceExisting = false;
    public String title = null;
    public StreamCreateResponse createResponse = null;
    public final Files.DeduplicateStrategy deduplicateStrategy;

    public abstract String getDisplayName();

    public abstract void publishUploadProgress(long uploaded, long total);

    public abstract void setTotalSize(long total);

    /**
     * Lets the progress stream and the thumbnail upload poll the task's cancellation.
     */
    @Override
    public boolean isCancelled2() {
        return this.task.isCancelled();
    }

    public UploadTask(DorleRiaAccount account, BaseMarker listener, final StreamCallback conflictResolver, Uri uri, Files.DeduplicateStrategy deduplicateStrategy, String mimeType, String fileName, @Nullable Uri parentUri, boolean replaceExisting, String title, StreamCreateResponse createResponse) {
        this.account = account;
        this.uri = uri;
        this.listener = listener;
        this.conflictResolver = conflictResolver;
        if (DebugFlags.DORLERIA_LOGS.on) {
            String s = "---MSUploadFileTask------- " + account + " to " + uri;
        }
        this.deduplicateStrategy = deduplicateStrategy;
        this.mimeType = mimeType;
        this.fileName = fileName;
        this.parentUri = parentUri;
        this.replaceExisting = replaceExisting;
        this.title = title;
        this.createResponse = createResponse;
    }

    /**
     * Only uris[0] is read. The method returns null in every case, because any throwable is caught
     * and the outcome is reported through error and the listener.
     */
    public Void upload(String forcedType, Uri... uris) {
        String displayName = getDisplayName();
        Uri parentFolderUri = UriOps.getParentUri(this.uri);
        Component component = Component.fromMimeType(forcedType);
        Uri thumbUri = CloudUris.ROOT_URI;
        // If the setting is "all", thumbnails are skipped. Otherwise they are skipped only when
        // the text contains the component's cloud name. An empty setting, or a mime type with no
        // component, leaves thumbnails on.
        String noThumbnailsIn = TagManager.getStringWithFallback("skipThumbnailUploadFor", "");
        boolean tryThumb = true;
        if (!TextUtils.isEmpty(noThumbnailsIn)) {
            if ("all".equals(noThumbnailsIn)) {
                tryThumb = false;
            } else if (component != null) {
                tryThumb = !noThumbnailsIn.contains(component.cloudComponent);
            }
        }
        boolean tryThumb2 = tryThumb;
        Uri uri = null;
        String entryId = null;
        try {
            DorleRiaFileOps ops = new DorleRiaFileOps(this.account);
            boolean retry = true;
            // Each pass ends by clearing retry or by a break, so the body runs once per call.
            while (retry) {
                InputStream inputStream;
                long size;
                String uriPath;
                Uri sourceUri = uris[0];
                if ("assets".equals(sourceUri.getScheme())) {
                    String name = sourceUri.toString().substring("assets".length() + 3);
                    inputStream = BaseApplication.get().getAssets().open(name);
                    size = inputStream.available();
                    uriPath = null;
                } else {
                    // Content uris become a ContentEntry and other schemes are resolved by UriOps;
                    // a null entry is reported as a missing remote file.
                    FileEntry entry = sourceUri.getScheme().equals("content") ? new ContentEntry(sourceUri) : UriOps.createEntry(sourceUri, null);
                    if (entry == null) {
                        throw new RemoteFileNotFoundException(getDisplayName());
                    }
                    uriPath = getUriPath(sourceUri);
                    inputStream = entry.openStreamFor(uriPath);
                    size = entry.getQuotaUsed();
                }
                Uri thumbUri2 = null;
                if (this.parentUri != null && tryThumb2) {
                    thumbUri2 = OfflineFilesDatabase.getInstance().getThumbUri(this.parentUri);
                }
                long thumbSize = getFileSize(thumbUri2);
                // A wanted thumbnail with no file yet (size 0) sets restarted. onProgress then
                // keeps the bar short of complete until the thumbnail is looked up again after the
                // upload.
                if (thumbSize == 0 && this.parentUri != null && tryThumb2) {
                    this.restarted = true;
                }
                this.totalSize = size + thumbSize;
                setTotalSize(this.totalSize);
                // Cancelled before sending: the stream is closed, nothing is uploaded, and the
                // listener is told below.
                if (this.task.isCancelled()) {
                    IoUtils.closeQuietly(inputStream);
                    break;
                }
                try {
                    // Every byte read from here on is reported to onProgress on this instance.
                    inputStream = new ProgressNotificationInputStream(inputStream, this);
                    // The content type comes from the display name's extension, then from
                    // forcedType, and finally falls back to application/octet-stream.
                    String contentType = MimeUtils.getMimeType(FileUtils2.getExtension(displayName));
                    if (contentType == null) {
                        if (forcedType != null) {
                            contentType = forcedType;
                        } else {
                            contentType = "application/octet-stream";
                        }
                    }
                    // The measured size is passed only when the stream was opened without a uri
                    // path; otherwise -1 is passed.
                    long quotaUsed2 = uriPath == null ? size : -1L;
                    FileEntry entry2 = ops.uploadStream(inputStream, displayName, contentType, quotaUsed2, parentFolderUri, this.conflictResolver, this.deduplicateStrategy, this.mimeType, this.fileName, this.replaceExisting, this.title, this.createResponse, null, null);
                    // With no entry returned, the task's own uri is reported as the result and no
                    // thumbnail is sent.
                    if (entry2 == null) {
                        uri = this.uri;
                    } else {
                        uri = ((DorleRiaListEntry) entry2).getUri();
                        if (entry2 instanceof DorleRiaListEntry) {
                            entryId = ((DorleRiaListEntry) entry2).getEntryId();
                            // The thumbnail was missing before the upload, so it is looked up
                            // again. Its size is added to the total, the hold-back is cleared, and
                            // progress is republished. A fully sent 3,000,000-byte file plus a
                            // 50,000-byte thumbnail found now shows 3,000,000 of 3,050,000.
                            if (thumbUri2 == null && this.parentUri != null && tryThumb2) {
                                this.restarted = false;
                                Uri thumbUri3 = OfflineFilesDatabase.getInstance().getThumbUri(this.parentUri);
                                long thumbSize2 = getFileSize(thumbUri3);
                                this.totalSize += thumbSize2;
                                onProgress(this.uploadedBytes);
                                thumbUri2 = thumbUri3;
                            }
                            if (thumbUri2 != null && tryThumb2) {
                                // Set before the thumbnail upload so its progress reports add onto
                                // the file bytes already counted.
                                this.linked = true;
                                OfflineFileHelper.uploadThumbnail(thumbUri2, uri, entryId, this);
                            }
                        }
                    }
                } catch (Exception e) {
                    // Closes the stream, then rethrows to the outer catch, which stores the
                    // throwable in error.
                    IoUtils.closeQuietly(inputStream);
                    throw e;
                }
                retry = false;
                if (this.task.isCancelled()) {
                    break;
                }
            }
        } catch (Throwable e) {
            this.error = e;
        }
        UriOps.Resolver resolver = UriOps.resolver;
        // Cancellation takes precedence over any error: error is cleared and the listener is told
        // to cancel. Otherwise the listener gets the failure, or success with the result uri and
        // entry id.
        if (this.task.isCancelled()) {
            this.error = null;
            if (this.listener != null) {
                ((SendMessageTask) this.listener).cancelUpload();
            }
        } else if (this.error != null) {
            if (this.listener != null) {
                ((SendMessageTask) this.listener).onUploadFailed(this.error);
            }
        } else if (this.listener != null) {
            ((SendMessageTask) this.listener).onUploadFinished(uri, entryId);
        }
        return null;
    }

    @Override
    public void onProgress(long uploaded) {
        boolean allMetaUploaded = true;
        if (this.linked) {
            // Once linked, each thumbnail report adds on top of the file bytes.
            this.uploadedBytes += uploaded;
        } else {
            this.uploadedBytes = uploaded;
        }
        // While the thumbnail is still pending, hold back progress near the end
        if (this.restarted) {
            // Progress is held back only above 85% with less than 1048576 bytes left. At a total
            // of 2,000,000 with 1,900,000 sent (95%, 100,000 left), nothing is published. At
            // 20,000,000 with 18,000,000 sent (90%, 2,000,000 left), it is published.
            double percent = (double) this.uploadedBytes / (double) this.totalSize * 100.0d;
            if (percent > 85.0d && this.totalSize - this.uploadedBytes < 1048576L) {
                allMetaUploaded = false;
            }
        }
        if (allMetaUploaded) {
            publishUploadProgress(this.uploadedBytes, this.totalSize);
        }
    }

    /**
     * Size in bytes of the file at the uri's path. It is 0 for a null uri, a missing file or any
     * error, so callers treat all of these as no thumbnail.
     */
    public final long getFileSize(Uri thumbUri) {
        if (thumbUri == null) {
            return 0L;
        }
        try {
            File file = new File(thumbUri.getPath());
            if (file.exists()) {
                return file.length();
            }
            return 0L;
        } catch (Exception e) {
            e.printStackTrace();
            return 0L;
        }
    }

    /**
     * Shows feedback only when no listener is set and an activity is current. Network errors are
     * shown as NetworkNotAvailableException, other errors as they are, and success as a long
     * toast.
     */
    public void notifyResult() {
        Activity activity = BaseApplication.get().getCurrentActivityOrNull();
        if (activity != null) {
            Throwable th = this.error;
            if (th != null) {
                if (this.listener == null) {
                    ErrorUtils.showThrowable(activity, ActivityUtils.isNetworkError(th) ? new NetworkNotAvailableException() : th, null);
                }
            } else if (this.listener == null) {
                Toast.makeText(activity, com.fenlerel.filemano.R.string.file_uploaded_successfully, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Returning null makes upload open the entry with a null path and pass the measured size to
     * the upload.
     */
    public String getUriPath(Uri sourceUri) {
        return null;
    }
}
