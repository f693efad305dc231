/*
 * Reports the result of turning off a file's public link back to the properties dialog; the link
 * was turned off from the access spinner. No network shows a dialog and a failure shows a toast
 * with the error message. Each outcome then redraws the share link row from the listener's
 * Details, which hides the progress view again.
 */
package app.chat;

import android.widget.Toast;

import app.errors.ErrorUtils;
import app.share.callback.ShareCallback;
import app.storage.locations.ui.DeviceUtils;

public class AccessChangeCallback implements ShareCallback.Listener {
    public final AccessSpinnerListener accessSpinnerListener;

    public AccessChangeCallback(AccessSpinnerListener accessSpinnerListener) {
        this.accessSpinnerListener = accessSpinnerListener;
    }

    @Override
    public void onNoNetwork() {
        DeviceUtils.showNoNetworkDialog(accessSpinnerListener.dialog.getContext(), null);
        accessSpinnerListener.dialog.updateShareLink(accessSpinnerListener.details);
    }

    @Override
    public void onFailed(Throwable throwable) {
        Toast.makeText(accessSpinnerListener.dialog.getContext(), ErrorUtils.getErrorMessage(throwable, null, null), Toast.LENGTH_SHORT).show();
        accessSpinnerListener.dialog.updateShareLink(accessSpinnerListener.details);
    }

    @Override
    public void onSuccess(String s) {
        // Clearing the flag locally makes the redraw show link sharing as off without fetching the
        // details again.
        accessSpinnerListener.details.setPubliclyShared(false);
        accessSpinnerListener.dialog.updateShareLink(accessSpinnerListener.details);
    }
}
