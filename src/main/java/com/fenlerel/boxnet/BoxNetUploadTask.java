/*
 * Uploads one local file to Box in the background. It overwrites a remote file when the target URI
 * carries an id or when the parent folder holds an entry with the same name, and otherwise creates
 * a new one. doInBackground hands the file array to upload, which resolves ids from the URI, calls
 * the client and reports the resulting URI through the callback. The client reports progress and
 * I/O failures back through the IFileTransferListener methods. Failures are kept in error and
 * delivered to the callback from onPostExecute or, after a cancel, from onCancelled.
 */
package com.fenlerel.boxnet;

import android.net.Uri;

import com.box.boxjavalibv2.dao.BoxFile;
import com.box.boxjavalibv2.interfaces.IFileTransferListener;
import app.core2.BaseApplication;
import app.share.picker.ProgressTask;
import com.fenlerel.boxnet.exception.BoxNetException;
import com.fenlerel.office.CancelCheck;
import com.fenlerel.office.R;
import com.fenlerel.office.ResultCallback2;
import com.fenlerel.office.filesList.IListEntry;
import com.fenlerel.office.onlineDocs.OnlineDocsUtils;
import com.fenlerel.office.onlineDocs.accounts.BoxNetAccountV2;

import java.io.File;
import java.io.IOException;

public final class BoxNetUploadTask extends ProgressTask implements IFileTransferListener
{
    private final BoxNetAccountV2 account;
    private final Uri uri;
    private final ResultCallback2 callback;
    /**
     * Written by upload and onIOException and read by onPostExecute and onCancelled; it stays null
     * when the upload succeeds.
     */
    private Throwable error;

    public BoxNetUploadTask(BoxNetAccountV2 account, Uri uri, ResultCallback2 callback)
    {
        super(R.string.online_docs_progress_title, R.string.common_accountprogress_message);
        this.account = account;
        this.uri = uri;
        this.callback = callback;
    }

    private Void upload(File... files)
    {
        try
        {
            // Only the first file is uploaded; an empty array throws here and the catch below
            // stores that as the task error.
            final File file = files[0];

            String fileId = OnlineDocsUtils.getId(this.uri);

            final String name = OnlineDocsUtils.getName(this.uri);

            final String uriString = this.uri.toString();
            // The parent URI is the target URI with its last path segment dropped, so
            // .../folder/doc.txt becomes .../folder.
            final Uri parentUri = Uri.parse(uriString.substring(0, uriString.lastIndexOf('/')));

            final String parentFolderId = OnlineDocsUtils.getId(parentUri);

            final BoxNetClient client = this.account.getClient();

            // An id of "0" is treated as no existing remote file, so a same-named entry in the
            // parent is overwritten instead of a duplicate being created.
            if ("0".equals(fileId))
            {
                // look for an entry of the same name in the parent folder
                new CancelCheck()
                {
                    @Override
                    public final boolean isCancelled() { return BoxNetUploadTask.this.isCancelled(); }
                };
                final IListEntry[] parentEntries = client.listEntries(parentUri);

                for (int i = 0; i < parentEntries.length; i++)
                {
                    if (name.equals(parentEntries[i].getFileName()))
                    {
                        fileId = OnlineDocsUtils.getId(parentEntries[i].getUri());
                        break;
                    }
                }
            }

            // Passing this as the listener routes progress to onProgress and I/O failures to
            // onIOException; fileId is still "0" here only if no match was found.
            BoxFile boxFile = client.uploadLocalFile(file, name, fileId, parentFolderId, this);

            Uri newUri = this.uri;
            // Only a newly created file needs a new URI, built from the id and name Box returned;
            // an overwrite keeps the original URI.
            if (fileId.equals("0"))
            {
                boolean isFolder = OnlineDocsUtils.isFolder(parentUri);
                newUri = BoxNetUris.buildEntryUri(parentUri, boxFile.getId(), boxFile.getName(), isFolder);
            }

            if (callback != null)
            {
                // Called from inside doInBackground, so the result is delivered before
                // onPostExecute runs.
                callback.onUriResult(newUri);
            }
        }
        catch (final InterruptedException e)
        {
            // An interrupt caused by cancelling is not reported as an error; any other interrupt
            // becomes a generic upload-failed message.
            if (!isCancelled())
            {
                error = new BoxNetException(BaseApplication.get().getString(R.string.box_net_err_upload_failed));
            }
        }
        catch (final Throwable e)
        {
            error = e;
        }

        return null;
    }

    @Override
    protected final Object doInBackground(Object[] args) { return upload((File[]) args); }

    @Override
    public final void onCanceled() { cancel(true); }

    @Override
    protected final void onCancelled()
    {
        super.onCancelled();
        // Reports an error stored before cancellation, such as the one kept by onIOException.
        if ((callback != null) && (error != null))
        {
            callback.onError(error);
        }
    }

    @Override
    public final void onComplete(String canonicalUrl) { // ignore
    }

    @Override
    public final void onIOException(IOException e)
    {
        error = e;
        // error is set before cancelling, and the InterruptedException handler writes error only
        // when the task is not cancelled, so it keeps this exception for onCancelled.
        cancel(true);
    }

    @Override
    protected final void onPostExecute(Object object)
    {
        super.onPostExecute((Void) object);
        if ((error != null) && (callback != null))
        {
            callback.onError(error);
        }
    }

    @Override
    public final void onProgress(long current) { updateProgress(current); }
}
