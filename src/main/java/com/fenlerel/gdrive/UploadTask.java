/*
 * Uploads one local file to Google Drive on a background task and shows byte progress against the
 * file length. If the token is rejected, it reloads the token and retries once. The outcome goes
 * to the listener from the background thread, as onUriResult or onError. With no listener,
 * onPostExecute shows an error dialog or a toast instead. The error field is written in upload and
 * read later in onPostExecute.
 */
package com.fenlerel.gdrive;

import android.app.Activity;
import android.net.Uri;
import android.widget.Toast;

import app.core2.BaseApplication;
import com.fenlerel.android.ui.ProgressAsyncTask;
import com.fenlerel.io.ProgressNotificationInputStream;
import com.fenlerel.office.ResultCallback2;
import com.fenlerel.office.common.res.StringRes;
import com.fenlerel.office.exceptions.ErrorDialogs;
import com.fenlerel.office.exceptions.InvalidTokenException;
import com.fenlerel.office.exceptions.NetworkException;
import com.fenlerel.office.onlineDocs.DriveUtils;
import com.fenlerel.office.onlineDocs.accounts.GoogleAccount;

import java.io.File;
import java.io.IOException;

public final class UploadTask extends ProgressAsyncTask implements ProgressNotificationInputStream.ProgressListener
{
    private final ResultCallback2 listener;
    /**
     * Holds the failure caught in upload for onPostExecute to read; it stays null on success and
     * is reset to null on cancel.
     */
    Throwable error;
    
    private final Uri fileUri;
    private final GoogleAccount account;
    private final boolean replaceExisting;

    public UploadTask(GoogleAccount account, ResultCallback2 listener, Uri fileUri, boolean replaceExisting)
    {
        super(StringRes.online_docs_progress_title, StringRes.common_accountprogress_message);
        this.account = account;
        this.fileUri = fileUri;
        this.replaceExisting = replaceExisting;
        this.listener = listener;
    }

    @Override
    public final void onProgress(long bytesRead)
    {
        // The progress max is the file length set in upload, so byte counts from the stream fill
        // the bar up to that length.
        setProgress(bytesRead);
    }

    @Override
    public final boolean shouldCancel()
    {
        // Lets the progress stream learn that the task was cancelled, since this task is passed to
        // uploadFile as the listener.
        return isCancelled();
    }

    private Void upload(File... params)
    {
        // Only the first file is used, so the caller must pass at least one File.
        File file = params[0];
        setProgressMessage(StringRes.uloading_file_message);
        final long n = file.length();
        setProgressMax(n);
        final String title = DriveUtils.getTitle(fileUri);
        final String id = DriveUtils.getId(fileUri);
        final String mimeType = DriveUtils.getMimeType(fileUri);

        Uri result = null;
        try
        {
            final GoogleDriveClient service = account.gDrive();
            // Allows at most two attempts: the first one, and one more after a token reload, which
            // reloaded guards.
            boolean retry = true, reloaded = false;

            while (retry)
            {
                if (isCancelled())
                    break;
                try
                {
                    final com.google.api.a.a.a.a entry = service.uploadFile(file, title, id, mimeType, replaceExisting, this);
                    // A null id means a new file, so the entry URI is built under the parent of
                    // fileUri; for example, ".../folder/doc" is trimmed to ".../folder".
                    if (id == null)
                    {
                        final String uri = fileUri.toString();
                        result = GoogleDriveClient.buildEntryUri(Uri.parse(uri.substring(0, uri.lastIndexOf('/'))), entry);
                    }
                    else
                        result = fileUri;
                    retry = false;
                }
                catch (InvalidTokenException e)
                {
                    // refresh the access token and retry
                    if (reloaded)
                        throw e;
                    // Signs out before loadToken so that a fresh token is fetched rather than the
                    // rejected one being reused.
                    service.signOut();
                    service.loadToken();
                    reloaded = true;
                    retry = true;
                }
            }
        }
        catch (IOException e)
        {
            // Wraps I/O failures in NetworkException so callers see a network error; any other
            // Throwable, including a second InvalidTokenException, is stored as it is.
            error = new NetworkException(e);
        } catch (Throwable e) {
            error = e;
        }

        // A cancelled upload clears any error and notifies no one, so onPostExecute shows neither
        // a dialog nor a toast.
        if (isCancelled()) {
            error = null;
            if (listener != null)
            {
            }
        } else if (error != null) {
            if (listener != null) {
                listener.onError(error);
            }
        }
        else
        {
            if (listener != null)
            {
                listener.onUriResult(result);
            }
        }

        return null;
    }

    @Override
    protected final Object doInBackground(Object[] params)
    {
        return upload((File[])params);
    }

    @Override
    protected final void onCancelled()
    {
        super.onCancelled();
    }

    @Override
    protected final void onPostExecute(Object object)
    {
        super.onPostExecute((Void)object);
        // This user feedback is shown only when there is no listener, because a listener has
        // already been told in upload; nothing is shown if no activity is current.
        final Activity activity = BaseApplication.get().getCurrentActivity();
        if (activity != null)
        {
            if (error != null)
            {
                if (listener == null)
                    ErrorDialogs.showError(activity, error, null);
            }
            else
            {
                if (listener == null)
                    Toast.makeText(activity, StringRes.file_uploaded_successfully, Toast.LENGTH_LONG).show();
            }
        }
    }
}
