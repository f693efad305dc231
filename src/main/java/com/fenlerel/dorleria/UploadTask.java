/*
 * Uploads the first given Uri to the account's storage, in the parent folder of sourceUri under
 * the name the subclass supplies, and reports the outcome. A subclass creates task, whose
 * background work calls upload(); start() executes it. upload() stores the byte count in
 * totalBytes before streaming so onBytesRead can report progress against it, and records any
 * failure in error for showResult() to use when there is no callback. upload() checks task for
 * cancellation after the size is known, after the upload and before reporting, and onDone()
 * cancels task without interrupting it.
 */
package com.fenlerel.dorleria;

import android.app.Activity;
import android.net.Uri;
import android.os.AsyncTask;
import android.widget.Toast;

import app.core2.BaseApplication;
import com.fenlerel.debug.DebugFlags;
import com.fenlerel.io.ProgressNotificationInputStream;
import com.fenlerel.libfilemng.UriOps;
import com.fenlerel.office.UploadCallback;
import com.fenlerel.office.common.res.StringRes;
import com.fenlerel.office.exceptions.ErrorDialogs;
import com.fenlerel.office.filesList.IListEntry;
import com.fenlerel.office.onlineDocs.accounts.DorleRiaAccount;
import com.fenlerel.office.util.MimeTypes;
import com.fenlerel.util.Callback;
import com.fenlerel.util.FileUtils;
import com.fenlerel.util.IoUtils;

import java.io.InputStream;

/**
 * Runs one upload to an DorleRia account. Subclasses set task and run upload() in it; stream
 * progress and cancellation both go through task.
 */
public abstract class UploadTask<T extends AsyncTask<Uri, Long, Void>> implements ProgressNotificationInputStream.Listener, Callback
{

    private final DorleRiaAccount account;
    private final UploadCallback callback;
    private static boolean logEnabled = DebugFlags.DORLERIA_LOGS.initUserFlags();
    protected final Uri sourceUri;
    T task;
    /**
     * Set by upload() before the stream is wrapped, so every onProgress call gets the full size as
     * its second argument.
     */
    private long totalBytes;
    /**
     * Holds the Throwable caught in upload(); the final cancellation check clears it, so
     * showResult() sees no error for a cancelled task.
     */
    private Throwable error;

    public UploadTask(DorleRiaAccount account, UploadCallback callback, Uri sourceUri)
    {
        this.account = account;
        this.sourceUri = sourceUri;
        this.callback = callback;
        if (logEnabled)
        {
            new StringBuilder("---MSUploadFileTask------- ").append(account).append(" to ").append(sourceUri);
        }
    }

    protected abstract String getFileName();

    protected abstract void onTotalBytes(long totalBytes);

    protected abstract void onProgress(long bytesRead, long totalBytes);

    /**
     * Returns null in every path to fit AsyncTask's Void result; the outcome goes to callback
     * instead, as onError with the caught Throwable or onUriResult with the saved Uri. Only
     * uris[0] is read, so an empty array throws, which the outer catch records as an error.
     */
    protected final Void upload(String mime, Uri... uris)
    {
        Uri res = null;
        String fileName = getFileName();
        // The parent folder is the upload destination, so the file lands beside sourceUri.
        Uri parent = UriOps.getParentUri(sourceUri);
        try
        {
            DorleRiaFileOperations ops = new DorleRiaFileOperations(account);
            // only the first uri is uploaded
            Uri uri = uris[0];
            InputStream in;
            long size;
            if ("assets".equals(uri.getScheme()))
            {
                // strip the "assets://" prefix
                String assetPath = uri.toString().substring(9);
                in = BaseApplication.get().getAssets().open(assetPath);
                // The upload size here is whatever available() reports for the asset stream.
                size = in.available();
            } else
            {
                final IListEntry entry = UriOps.getEntry(uri, (String) null);
                in = entry.getInputStream();
                size = entry.getFileSize();
            }
            totalBytes = size;
            onTotalBytes(totalBytes);
            // This check runs before any bytes are sent; the stream is closed here because nothing
            // else closes it on this early return.
            if (task.isCancelled())
            {
                IoUtils.closeStream(in);
                return null;
            }
            try
            {
                in = new ProgressNotificationInputStream(in, this);
                String ext = FileUtils.getExtensionNoDot(fileName);
                // A type found from the extension wins over the mime argument; if the extension
                // maps to nothing and mime is null, "application/octet-stream" is sent.
                String contentType = MimeTypes.getByExtension(ext);
                if (contentType == null)
                    contentType = mime != null ? mime : "application/octet-stream";
                IListEntry entrySaved = ops.uploadFile(in, fileName, contentType, size, parent);
                // A null result from uploadFile still counts as success, with sourceUri reported
                // in place of a new Uri.
                if (entrySaved != null)
                    res = entrySaved.getUri();
                else
                    res = sourceUri;
            } catch (Exception e)
            {
                // Closed only on failure, then rethrown so the outer catch stores it in error.
                IoUtils.closeStream(in);
                throw e;
            }
            // A cancel that arrives during the upload returns here without reaching the callback.
            if (task.isCancelled())
            {
                return null;
            }
        } catch (Throwable e)
        {
            error = e;
        }

        if (task.isCancelled())
        {
            // Cancellation discards any caught error, so neither callback method runs.
            error = null;
            if (callback != null)
            {
            }
        } else
        {
            if (error != null)
            {
                if (callback != null)
                {
                    callback.onError(error);
                }
            } else
            {
                if (callback != null)
                {
                    callback.onUriResult(res);
                }
            }
        }

        return null;
    }

    @Override
    public final void onBytesRead(long bytesRead)
    {
        onProgress(bytesRead, totalBytes);

    }

    public final void start(Uri... uris)
    {
        // The subclass must have set task first, and an AsyncTask runs only once, so start() works
        // once per task.
        task.execute(uris);
    }

    @Override
    public final boolean isCancelled()
    {
        return task.isCancelled();
    }

    @Override
    public final void onDone()
    {
        // cancel(false) marks the task cancelled without interrupting it; upload() notices at its
        // next isCancelled check.
        task.cancel(false);
    }

    /**
     * Meant to run after upload() has set error; it acts only when no callback is set and an
     * Activity is current, showing an error dialog on failure or a long toast on success.
     */
    protected final void showResult()
    {
        BaseApplication baseApp = BaseApplication.get();
        Activity activity = baseApp.getCurrentActivity();
        if (activity != null)
        {
            if (error != null)
            {
                if (callback == null)
                {
                    ErrorDialogs.showError(activity, error, null);
                }
            } else
            {
                if (callback == null)
                {
                    Toast toast = Toast.makeText(activity, StringRes.file_uploaded_successfully, Toast.LENGTH_LONG);
                    toast.show();
                }
            }
        }
    }
}
