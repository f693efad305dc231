/*
 * Popup close callback for ImageViewActivity that acts only on an unsuccessful close. For an EULA
 * popup it clears trialChecked and, once the EULA is accepted, creates a login, runs post-accept
 * tasks and sets up the pager unless a storage permission request is made.
 */
package app.imageviewer;

import com.fenlerel.fc_common.imageviewer.ImageViewActivity;

import app.eula.EulaUtils;
import app.backup.EulaPopup;
import app.backup.Popup;
import app.core2.BaseApplication;

public final class FragmentCloseListener implements Popup.Callback {
    public final ImageViewActivity activity;

    @Override
    public final boolean onPopupClosed(final Popup popup, final boolean success) {
        if (!success) {
            if (popup instanceof EulaPopup) {
                activity.trialChecked = false;
                if (EulaUtils.isAccepted()) {
                    BaseApplication.getLoginService().createLogin();
                    EulaUtils.runPostAcceptTasks();
                    if (!activity.requestStoragePermission()) {
                        activity.setupPager();
                    }
                }
            }

            // Checked apart from the EULA branch, so it runs for any popup type.
            if (popup == activity.trialTracker) {
                activity.trialTracker = null;
            }

        }
        return false;
    }

    public FragmentCloseListener(final ImageViewActivity activity) {
        this.activity = activity;
    }
}
