/*
 * Base for background tasks that fetch chats from the server and post the result to a ChatsLoader.
 * Subclasses supply loadChats. A successful list is also copied to the disk cache on a separate
 * thread, and any failure becomes an error result carrying a user-facing exception. Either way,
 * the result is stamped with the task's params before posting, so the loader can skip it if the
 * query has changed since.
 */
package app.chats;

import androidx.annotation.Nullable;

import com.fenlerel.connect.common.io.ApiErrorCode;
import com.fenlerel.connect.common.io.ApiException;
import com.fenlerel.filemano.R;
import com.fenlerel.office.exceptions.FolderNotFoundException;
import com.fenlerel.office.exceptions.NetworkNotAvailableException;

import app.core2.BaseApplication;
import net.ixrino.NetworkUtils;
import app.about.utils.ActivityUtils;
import app.tasks.BgThread;
import app.tasks.VoidTask;

import java.util.ArrayList;
import java.util.concurrent.ExecutionException;

public abstract class ChatsLoadTask extends VoidTask {
    public final ChatsLoadParams params;
    public final ChatsLoader loader;

    public abstract @Nullable ChatsResult loadChats();

    public ChatsLoadTask(ChatsLoadParams params, ChatsLoader loader) {
        this.params = params;
        this.loader = loader;
    }

    @Override
    public void doInBackground() {
        ChatsResult result;
        try {
            result = loadChats();

            // A null result, for example when no group service is available, posts nothing, not
            // even an error.
            if (result == null || result.allEntries == null) {
                return;
            }

            // Store the loaded chats in the disk cache on a background thread
            ChatsCacheTask cacheTask = new ChatsCacheTask(params.query, new ArrayList<>(result.allEntries));
            // The entries are copied into a new list for the cache task, so it does not iterate
            // the same list object that is posted to the loader.
            new BgThread(cacheTask).start();
        } catch (Throwable t) {
            ApiException apiException = t instanceof ApiException ? (ApiException) t : null;

            // A call cancelled asynchronously ends quietly with nothing posted.
            if (apiException!= null && apiException.wasCanceledAsync()) {
                return;
            }

            Exception e;
            // Errors are mapped in this order. No strict network, an ApiException caused by an
            // ExecutionException, or an error ActivityUtils calls recoverable all become
            // NetworkNotAvailableException. faeEntryNotFound becomes FolderNotFoundException.
            // Anything else becomes a generic exception with the account-folder message, wrapping
            // the cause.
            if (!NetworkUtils.isStrictNetworkAvailable() || apiException != null && t.getCause() instanceof ExecutionException) {
                e = new NetworkNotAvailableException();
            } else if (ActivityUtils.isRecoverable(apiException)) {
                e = new NetworkNotAvailableException();
            } else if (apiException != null && apiException.getApiErrorCode() == ApiErrorCode.faeEntryNotFound) {
                e = new FolderNotFoundException();
            } else {
                e = new Exception(BaseApplication.get().getString(R.string.error_text_while_cannot_access_account_folder), t);
            }
            result = new ChatsResult(e);
        }

        // Error results are stamped with the params too, so shouldSkipDelivery can compare their
        // query like any other result.
        result.state = params;
        loader.postResult(result, true);
    }
}
