/*
 * Receives the result of creating a public link for ShareLinkClickListener. Each outcome ends by
 * redrawing the dialog's share link row from the listener's Details, which also hides the progress
 * view again. Errors are shown as a toast, with a separate message when the server operation was
 * too slow.
 */
package app.chat;

import android.widget.Toast;

import com.fenlerel.connect.common.files.FileResult;
import com.fenlerel.filemano.R;
import com.fenlerel.office.chat.ShareLinkUtils;

import app.errors.ErrorUtils;
import app.share.callback.ShareCallback;
import app.storage.locations.ui.DeviceUtils;

public class ShareLinkCallback implements ShareCallback.Listener {
    public final ShareLinkClickListener listener;

    public ShareLinkCallback(ShareLinkClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onNoNetwork() {
        DeviceUtils.showNoNetworkDialog(listener.dialog.getContext(), null);
        listener.dialog.updateShareLink(listener.details);
    }

    @Override
    public void onFailed(Throwable throwable) {
        // A TooSlowServerOperationException gets the link_generation_failed text; other errors use
        // the message ErrorUtils builds.
        if (throwable instanceof ShareLinkUtils.TooSlowServerOperationException) {
            Toast.makeText(listener.dialog.getContext(), R.string.link_generation_failed, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(listener.dialog.getContext(), ErrorUtils.getErrorMessage(throwable, null, null), Toast.LENGTH_SHORT).show();
        }
        listener.dialog.updateShareLink(listener.details);
    }

    @Override
    public void onSuccess(String link) {
        Toast.makeText(listener.dialog.getContext(), R.string.link_copied, Toast.LENGTH_SHORT).show();
        // The flag and the link are set locally so the redraw shows the link as on, and a next tap
        // copies it, without fetching details again.
        listener.details.setPubliclyShared(true);
        // The details may carry no share info yet, so one is created before the link is stored in
        // it.
        if (listener.details.getShareInfo() == null) {
            listener.details.setShareInfo(new FileResult.ShareInfo());
        }
        listener.details.getShareInfo().setPublicShareLink(link);
        listener.dialog.updateShareLink(listener.details);
    }
}
