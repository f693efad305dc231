/*
 * Lists the entries of one cloud folder for a directory view and turns load failures into a small
 * set of exception types. A cancellation seen once is stored in a volatile field. Every later load
 * rethrows it until onContentChanged clears it and requests a refresh.
 */
package app.cloud.listing;

import android.net.Uri;

import androidx.annotation.NonNull;

import com.fenlerel.filemano.R;
import com.fenlerel.office.exceptions.CanceledException;
import com.fenlerel.office.exceptions.NeedsStoragePermission;
import com.fenlerel.office.exceptions.NetworkNotAvailableException;
import com.fenlerel.office.onlineDocs.NoAccountException;

import app.ribbon.viewoptions.DirLoader;
import app.ribbon.viewoptions.DirState;
import app.ribbon.viewoptions.LoadResult;
import app.backup.UriOps;
import app.core2.BaseApplication;
import app.accounts.files.FileEntry;
import app.favorites.BookmarkManager;
import net.ixrino.NetworkUtils;
import app.about.utils.ActivityUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

public class AccountFilesLoader extends DirLoader
{
    public final Uri folderUri;
    public final boolean isRecentFilesUri;
    public final boolean isSharedUri;
    /**
     * Set by the loading thread and cleared by onContentChanged, and volatile so each side sees
     * the other's write. While it is non-null, every load fails at once with the stored exception.
     */
    public volatile CanceledException cancellation;

    public AccountFilesLoader(@NonNull Uri uri)
    {
        folderUri = uri;
        isRecentFilesUri = CloudUris.isRecentFiles(uri);
        isSharedUri = CloudUris.isSharedUri(uri);
    }

    public synchronized void setCacheEnabled(boolean value)
    {
        getState().cacheEnabled = value;
    }

    public synchronized void setSyncEnabled(boolean value)
    {
        getState().syncEnabled = value;
    }

    @Override
    public void onContentChanged()
    {
        cancellation = null;
        refreshContent();
    }

    @Override
    public LoadResult loadData2(DirState openState) throws Throwable
    {
        final CanceledException localCancellation = this.cancellation;
        if (localCancellation != null)
            throw localCancellation;

        try
        {
            final FileEntry[] entries = UriOps.enumFolder(folderUri, true, null);
            // Runs only after a successful enumeration, so a failed enumeration leaves the
            // bookmark cache for the folder untouched.
            BookmarkManager.refreshCache(folderUri);

            // A null result from enumFolder is passed on as a null list, not an empty one.
            return new LoadResult(entries != null? new ArrayList<>(Arrays.asList(entries)) : null);
        }
        catch (Throwable exception)
        {
            if (exception instanceof CanceledException)
                throw cancellation = (CanceledException) exception;

            // The network checks come first, so an IOException raised while offline is reported as
            // NetworkNotAvailableException instead of being rethrown as is.
            if (!NetworkUtils.isStrictNetworkAvailable() || ActivityUtils.isNetworkError(exception))
            {
                throw new NetworkNotAvailableException();
            }

            if ((exception instanceof IOException) || (exception instanceof NoAccountException) || (exception instanceof NeedsStoragePermission))
            {
                throw exception;
            }

            // Any other failure is wrapped in a plain Exception that carries the localized
            // account-folder message and keeps the original as its cause.
            throw new Exception(BaseApplication.get().getString(R.string.error_text_while_cannot_access_account_folder), exception);
        }
    }
}
