/*
 * Continues opening a file entry once its real uri has been resolved. A null uri shows a not-found
 * message. Otherwise the entry is renamed from the account name in the original uri. A browsable
 * entry then opens in the file browser; any other entry becomes an OpenRequest for FileOpener,
 * which prefers a retry content uri for media. The original request's callback is notified only on
 * the file path.
 */
package app.backup;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.fenlerel.filemano.R;
import com.fenlerel.libfilemng.entry.BaseEntry;
import com.fenlerel.office.exceptions.DownloadQuotaExceededException;
import com.fenlerel.tworowsmenutoolbar.CommonUtils;

import app.core2.BaseApplication;
import app.cloud.listing.CloudUris;
import app.accounts.files.FileEntry;
import app.errors.ErrorUtils;
import app.about.utils.ActivityUtils;
import app.cache.ContentUriServer;
import app.helpers.AppHelpers;

public class OpenEntryCallback implements FileOps.UriCallback {
    public final FileOpener2.OpenTask task;

    public final FileEntry entry;

    public final Uri uri;

    public OpenEntryCallback(FileOpener2.OpenTask task, FileEntry entry, Uri uri) {
        this.task = task;
        this.entry = entry;
        this.uri = uri;
    }

    @Override
    public void onUriResolved(@Nullable Uri realUri) {
        // Returning here means the request callback is never told about the missing file.
        if (realUri == null) {
            ErrorUtils.showMessage(task.request.activity,
                    String.format(BaseApplication.get().getString(R.string.file_not_found),
                            entry.getParentId()));
            return;
        }

        // The name comes from the account name in the original uri, not from realUri.
        String name = CloudUris.getAccountName(uri);
        entry.setName(name);

        // Browsable entries open in a new file-browser activity through a VIEW intent on the
        // entry's own uri; realUri is not used on this path.
        if (BaseEntry.canBrowse(entry, null)) {
            Intent browserIntent = new Intent();
            browserIntent.setData(entry.getUri());
            browserIntent.setAction(Intent.ACTION_VIEW);
            browserIntent.setComponent(ActivityUtils.getFileBrowserComponent());
            CommonUtils.startActivitySafely(task.request.activity, browserIntent);
        } else {// opening a file
            Bundle extras = AppHelpers.booleanBundle("is_image_from_chat", true);

            extras.putBoolean("IS_CALLED_FROM_OFFICE_SUITE", task.request.silent);

            String title = task.request.fileTitle;
            // A null or empty title falls back to the entry's parent id.
            if (TextUtils.isEmpty(title)) {
                title = entry.getParentId();
            }

            Uri contentUri = null;
            Uri uriToUse = realUri;
            // For media entries a non-null retry uri replaces realUri. A quota error shows a
            // download-failed notification and abandons the open.
            if (ContentUriServer.isMediaUri(entry.getUri(), entry.getMimeType(), entry.getExtension())) {
                try {
                    contentUri = entry.getRetryUri(null);
                } catch (DownloadQuotaExceededException e) {
                    ErrorUtils.showDownloadFailedNotification(e);
                    return;
                }
                if (contentUri != null) {
                    uriToUse = contentUri;
                }
            }
            // The request opens uriToUse, while fileUri keeps the original uri and contentUri
            // holds the retry uri or null.
            OpenRequest request = new OpenRequest(uriToUse);
            request.mimeType = entry.getMimeType();
            request.extension = entry.getExtension();
            request.fileName = title;
            request.fileUri = uri;
            request.entry = entry;
            request.activity = task.request.activity;
            request.title = null;
            request.extras = extras;
            request.fragment = task.request.fragment;
            request.isFolder = true;
            request.contentUri = contentUri;

            FileOpener.openFile(request);
            // The callback receives the original request, not the newly built one.
            if (task.request.callback != null) {
                task.request.callback.onSuccess(task.request);
            }
        }
    }
}
