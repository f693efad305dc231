/*
 * Sends share-flow results back into ShareFileActivity. A ready entry loads its link and a link
 * goes to onLinkReady. A failure goes first to the activity's own error handling and only
 * otherwise to a snackbar.
 */
package app.share.picker;

import androidx.annotation.Nullable;

import com.google.android.material.snackbar.Snackbar;
import com.fenlerel.android.ui.Debug;

import app.accounts.files.FileEntry;
import app.errors.ErrorUtils;
import app.share.callback.ShareCallback;
import app.share.callback.ShareResultNotifier;
import app.storage.locations.ui.DeviceUtils;

public class ShareCallbackAdapter implements ShareCallback.Listener {
    public final ShareFileActivity activity;

    public ShareCallbackAdapter(ShareFileActivity shareFileActivity) {
        this.activity = shareFileActivity;
    }

    @Override
    public void onEntryReady(FileEntry fileEntry) {
        // Nothing is loaded once the activity is finishing.
        if (this.activity.isFinishing()) {
            return;
        }
        this.activity.loadShareLink(fileEntry.getUri());
    }

    @Override
    public void onNoNetwork() {
        DeviceUtils.showNoNetworkDialog(this.activity, null);
    }

    @Override
    public void onFailed(Throwable error) {
        // When the activity handles the error itself, no snackbar appears. A null message also
        // shows nothing.
        if (this.activity.handleLoadError(error)) {
            return;
        }
        String errorMessage = ErrorUtils.getErrorMessage(error, null, null);
        if (errorMessage == null) {
            return;
        }
        Snackbar.make(this.activity.popupContainer, errorMessage, Snackbar.LENGTH_LONG).show();
    }

    @Override
    public void onSuccess(@Nullable String link) {
        // A null link is reported through Debug.checkSilently and dropped, so it never reaches
        // onLinkReady.
        if (Debug.checkSilently(link == null)) {
            return;
        }
        this.activity.onLinkReady(link);
    }

    @Override
    public void onCancelled() {
        ShareResultNotifier.notifyCancelled(this);
    }
}
